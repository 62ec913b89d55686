package com.tellalio.android.argus.check_ins.sql;

/**
 * The schema step to the next version: adds the columns and indexes the table lacks.
 */
class Version2To3DatabaseUpgradeHandler extends Version1To2DatabaseUpgradeHandler {
}
