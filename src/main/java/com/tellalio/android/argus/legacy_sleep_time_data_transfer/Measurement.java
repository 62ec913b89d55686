package com.tellalio.android.argus.legacy_sleep_time_data_transfer;

import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.sleeptime.algorithm.SleepTimeDataPoint;
import com.tellalio.android.sleeptime.algorithm.SleepTimeDataProcessor;
import com.tellalio.android.sleeptime.algorithm.SleepTimePhases;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Arrays;

/**
 * One row of the legacy sleep table, turned into a "sleepreport" checkin JSON object by
 * toObjectNode.
 */
class Measurement {

    public static final String LOG_TAG = "Measurement";
    /** A value is considered to represent "wake phase" on a 0 .. 1 scale,
     * if it is above 0.9
     */
    public static final float PHASE_WAKE_TRESHOLD = 0.9f;

    /** A value is considered to represent "light phase" on a 0 .. 1 scale,
     * if it is above 0.4
     */
    public static final float PHASE_LIGHT_TRESHOLD = 0.4f;
    /** 5 minutes as milliseconds
     */
    public static final int MIN_STORE_LEN = 1000 * 60 * 5;
    private long dateCreated = 0;
    private long start = 0;
    private long sleepTime = 0;
    private long timezone = 0;
    private int id = -1;
    private String note = "";
    private String report = "";
    private SleepTimeDataPoint[] processedDataPoints;
    private int quality = 0;
    private long riseTime = 0;
    private long alarmSet = 0;
    private long alarmRing = 0;
    private int snoozeCount = 0;

    void setId(int value) {
        id = value;
    }

    public int getId() {
        return id;
    }

    void setNote(String value) {
        note = value;
    }

    public String getNote() {
        return note;
    }

    void setReport(String value) {
        report = value;
        // A refilled measurement parses its new report, not the last row's cached points.
        processedDataPoints = null;
    }

    /**
     * Parses the stored report JSON on the first call and caches the array. If parsing fails, the
     * error is logged, null is returned and the field stays null, so the next call parses again.
     */
    public SleepTimeDataPoint[] getProcessedReport() {
        if (processedDataPoints == null) {
            try {
                ObjectMapper mapper = ObjectMapperProvider.getSharedJsonInstance();
                processedDataPoints = mapper.readValue(report, SleepTimeDataPoint[].class);
            } catch(IOException ex) {
                Log.e(LOG_TAG, "Could not extract data points!", ex);
            }
        }
        return processedDataPoints;
    }

    void setQuality(int value) {
        quality = value;
    }

    public int getQuality() {
        return quality;
    }

    void setDateCreated(long value) {
        dateCreated = value;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    void setStart(long value) {
        start = value;
    }

    public long getStart() {
        return start;
    }

    void setSleepTime(long value) {
        sleepTime = value;
    }

    public long getSleepTime() {
        return sleepTime;
    }

    void setTimezone(long value) {
        timezone = value;
    }

    public long getTimezone() {
        return timezone;
    }

    void setSnoozeCount(int value) {
        snoozeCount = value;
    }

    public int getSnoozeCount() {
        return snoozeCount;
    }

    void setAlarmRing(long value) {
        alarmRing = value;
    }

    public long getAlarmRing() {
        return alarmRing;
    }

    void setAlarmSet(long value) {
        alarmSet = value;
    }

    public long getAlarmSet() {
        return alarmSet;
    }

    void setRiseTime(long value) {
        riseTime = value;
    }

    public long getRiseTime() {
        return riseTime;
    }

    public ObjectNode toObjectNode(ObjectMapper mObjectMapper) {
        return toJson(mObjectMapper, this);
    }

    /**
     * TODO This is a crude/rude way to produce the JSONObject, need to introduce proper model classes,
     * so it's easy to readValue / writeValue
     *
     *              /// Sleep report ///
     *
        "sleepreport" :
             {
             "quality" : number,       // [0-100]
             "efficiency" : number,       // [0-100]
             "deepDuration" : number,     // Seconds
             "lightDuration" : number,    // Seconds
             "awakeDuration" : number,    //Seconds
             "start" : number,     // timestamp [ms] asleep sleep periods start
             "end" : number,       // timestamp [ms] asleep sleep period ends
             "duration" : number,         // seconds
             "snoozeCount" : number,      // how often  user pressed the snooze button (if there was an alarm)
             "alarmTime" : number, // alarm timestamp
             "firstAlarmRingTime" : number // this is when the alarm first went off
             }
         }

         /// Sleep graph ///

         "charts"   :
         [
             {
                 "minx"    : number,
                 "maxx"    : number,
                 "miny"    : number,
                 "maxy"    : number,
                     "x"   : [number],
                     "y"   : [number],
             }
         ]

     *
     *
     *  1 OR more charts may be present,
     *  if you want to send more than one, just add them here
     */
    private static ObjectNode toJson(ObjectMapper mObjectMapper, Measurement m) {

        final ObjectNode checkinMeasurement = mObjectMapper.createObjectNode();
        try {
            final String remoteIdPrefix = APIObjectUtils.getDeviceSpecificRemoteIdPrefix();
            // For example, id 42 gives a remoteid of the device prefix followed by
            // "_legacy_id_42".
            final String legacyId = String.valueOf(m.getId());
            final String remoteId = remoteIdPrefix + "_legacy_id_" + legacyId;
            checkinMeasurement.put("remoteid", remoteId);
            // Legacy checkin measurements are always private
            checkinMeasurement.put("privacy", 4);

            checkinMeasurement.put("type", "sleepreport");
            checkinMeasurement.put("timestamp", m.getDateCreated());
            checkinMeasurement.put("legacy", true);
            checkinMeasurement.put("version", 1);

            checkinMeasurement.put("live", false);

            //this is an offset we need to remove to get to 1970. / UTC
            long tzOffset = m.getTimezone();

            //convert this millisecond offset to hours
            double tzValue = ((double) tzOffset / (1000 * 60 * 60));

            //tzValue now in hours as double

            checkinMeasurement.put("timezone", tzValue);
            checkinMeasurement.put("client_id", "com.tellalio.android.sleeptime.paid");
            checkinMeasurement.put("note", m.getNote());

            //Remains to set the sleepreport node and charts, if legacy data is available
            //----------------------------------------------------------------------------------------
            buildSleepReportAndChartsNestedJsonObjects(mObjectMapper, checkinMeasurement, m);

        } catch (Exception e) {
            // Any failure here still returns the node, holding whatever fields were put before the
            // exception.
            e.printStackTrace();
        }
        return checkinMeasurement;
    }

    /**
     * Fills the sleepreport object and the charts array, and copies start, end and duration onto
     * the top-level node too. The plain stored fields are put first, so they survive if the data
     * points are missing or fail to process.
     */
    private static void buildSleepReportAndChartsNestedJsonObjects(
            ObjectMapper mObjectMapper, ObjectNode checkinMeasurement, Measurement m) {

        //Sleep Report Node, may or may not remain empty
        final ObjectNode sleepreport = mObjectMapper.createObjectNode();
        //Charts Array Node, may or may not remain empty
        final ArrayNode charts = mObjectMapper.createArrayNode();
        try {
            //Start
            checkinMeasurement.put("start", m.getStart());
            sleepreport.put("start", m.getStart());

            //End
            checkinMeasurement.put("end", m.getRiseTime());
            sleepreport.put("end", m.getRiseTime());

            sleepreport.put("alarmTime", m.getAlarmSet());
            sleepreport.put("firstAlarmRingTime", m.getAlarmRing());

            long duration = m.getSleepTime();
            // Milliseconds to seconds, e.g. 27000000 ms becomes 27000.0.
            double durationInSec = ((double) duration / 1000.0);

            sleepreport.put("duration", durationInSec);
            checkinMeasurement.put("duration", durationInSec);
            // This is the stored quality. It is overwritten below when sleep phases can be
            // counted.
            sleepreport.put("quality", m.getQuality());
            sleepreport.put("snoozeCount", m.getSnoozeCount());

            //----------------------------------------------------------------------------------------

            SleepTimeDataPoint[] dpts = m.getProcessedReport();
            SleepTimeDataProcessor sdp = new SleepTimeDataProcessor();
            SleepTimePhases sp = null;

            // Charts and phases only for sleeps of at least 30 minutes
            if (dpts != null && dpts.length > 0 && duration >= 1800000L) {
                // Normalizing may return null or an empty array, so the result is checked again
                // before any indexing.
                dpts = sdp.normalize(m.getStart(), m.getRiseTime(), dpts);
                if (dpts != null && dpts.length > 0) {

                    //Sleep report
                    //--------------------------------------------------
                    sp = sdp.countSleepTimePhases(m.getStart(), m.getRiseTime(), dpts);

                    //Sleep chart
                    //--------------------------------------------------
                    final ObjectNode chart = mObjectMapper.createObjectNode();
                    try {
                        final double minY = 0;
                        chart.put("miny", minY);
                        final double maxY = 1;
                        chart.put("maxy", maxY);
                        // minx and maxx come from the first and last normalized point.
                        chart.put("minx", dpts[0].getTimestamp());
                        chart.put("maxx", dpts[dpts.length - 1].getTimestamp());
                        final ArrayNode chartXValues = mObjectMapper.createArrayNode();
                        final ArrayNode chartYValues = mObjectMapper.createArrayNode();
                        for (SleepTimeDataPoint dp : dpts) {
                            // The timestamp is widened to double so the x array holds plain JSON
                            // numbers.
                            chartXValues.add((double) dp.getTimestamp());
                            chartYValues.add(dp.getValue());
                        }
                        chart.replace("x", chartXValues);
                        chart.replace("y", chartYValues);
                        charts.add(chart);
                    } catch (Exception ex) {
                        Log.e(LOG_TAG, "getCharts - error processing charts", ex);
                    }
                    //--------------------------------------------------
                }
            }

            if (sp != null) {
                try {
                    // Deep plus light percentage, e.g. 30 + 55 gives 85. This replaces the stored
                    // quality.
                    float quality = sp.getDeepPercentage() + sp.getLightPercentage();
                    sleepreport.put("quality", quality);
                    sleepreport.put("efficiency", sp.getEfficiency());

                    sleepreport.put("deepDuration", sp.getDeepDuration());
                    sleepreport.put("lightDuration", sp.getLightDuration());
                    sleepreport.put("awakeDuration", sp.getAwakeDuration());

                    // Also add these values separately to the rest API
                    // TODO check which one we want to use in the backend later
                    checkinMeasurement.put("value", sp.getEfficiency());

                } catch (Exception ex) {
                    Log.e(LOG_TAG, "getSleepReport - error generating report", ex);
                }
            }
            // Attached only if at least one field was put before any exception.
            if (sleepreport.size() > 0) {
                checkinMeasurement.replace("sleepreport", sleepreport);
            }
            if (charts != null && charts.size() > 0) {
                checkinMeasurement.replace("charts", charts);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "setSleepReportAndCharts - error retrieving legacy data!", e);
        }
    }

    @Override
    public String toString() {
        // Includes the full raw report string, which can be long.
        return "Measurement{alarmRing=" + alarmRing +
                ", processedDataPoints=" + Arrays.toString(processedDataPoints) +
                ", dateCreated=" + dateCreated +
                ", start=" + start +
                ", sleepTime=" + sleepTime +
                ", timezone=" + timezone +
                ", id=" + id +
                ", note='" + note + '\'' +
                ", report='" + report + '\'' +
                ", quality=" + quality +
                ", riseTime=" + riseTime +
                ", alarmSet=" + alarmSet +
                ", snoozeCount=" + snoozeCount +
                '}';
    }
}
