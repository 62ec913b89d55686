package com.tellalio.android.argus.check_ins.sync.helpers;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;

import io.reactivex.Observable;

import java.util.Date;

/**
 * Wraps check-in queries as observables; each one closes its cursor after reading.
 */
public class CheckinServiceHelper {

    public static Observable<CheckIn> getCaloriesCheckin(final CheckInsSyncService service, final long timestamp) {
        // The query starts anew on each subscription and its result arrives through the listener.
        return Observable.create(subscriber -> {
            CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> onQueryResultsListener = resultObject -> {
                CheckIn checkin = null;
                checkin = extractCheckin(resultObject, checkin);

                // With no stored check-in, a new food check-in dated at timestamp is emitted, so
                // subscribers always get exactly one item.
                if (checkin == null) {
                    checkin = CaloriesManager.createCheckinForFood(new Date(timestamp));
                }
                subscriber.onNext(checkin);
                subscriber.onComplete();
            };
            Long milisecondsend = null;

            Long dayStart = CaloriesManager.countTimeStampInDays(timestamp, milisecondsend);
            // the day only: up to the next day's start, which lies 23 to 25 hours on
            Long nextDayStart = CaloriesManager.countTimeStampInDays(dayStart + 36 * 3600000L, milisecondsend);
            service.queryCheckInsByTypeAsynchronously("consumedcalories", null, dayStart, nextDayStart, onQueryResultsListener);

        });
    }

    private static CheckIn extractCheckin(CheckInsCursor resultObject, CheckIn checkin) {
        if (resultObject != null) {
            try {
                if (resultObject.getCount() > 0) {
                    // the last non-null check-in in the cursor wins
                    for (int i = 0; i < resultObject.getCount(); i++) {
                        ICheckIn immutableCheckIn = resultObject.getObjectAtPosition(i);
                        if (immutableCheckIn != null) {
                            // Rebuilds each entry as a CheckIn from its primary and secondary
                            // values.
                            checkin = new CheckIn(immutableCheckIn.getPrimaryValues(), immutableCheckIn.getSecondaryValues());
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // On failure, returns the last check-in read before the exception; finally still
                // closes the cursor.
                return checkin;
            } finally {
                if (!resultObject.isClosed()) {
                    resultObject.close();
                }
            }
        }
        return checkin;
    }


    public static Observable<CheckIn> getCheckinById(final CheckInsSyncService service, String id) {
        return Observable.create(subscriber -> {
            CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> onQueryResultsListener = resultObject -> {
                CheckIn checkin = null;
                checkin = extractCheckin(resultObject, checkin);
                // An unknown id yields an empty stream that just completes.
                if (checkin != null) {
                    subscriber.onNext(checkin);
                }
                subscriber.onComplete();
            };

            service.queryCheckInsByPropertyAsynchronously("remoteid", id, onQueryResultsListener);

        });
    }

    /**
     * Emits every check-in of the given type and subtype recorded today, then completes.
     * @param service service used to query the check-ins
     * @param type - for FOOD use "consumedcalories"
     * @param subtype - currently for calories we are using null type
     * @return observable of today's check-ins
     */
    public static Observable<ICheckIn> getTodayCheckinsByTypeAndSubtype(CheckInsSyncService service, String type, String subtype) {
        // This query is synchronous, so it runs on the subscribing thread.
        return Observable.create(subscriber -> {

            CheckInsCursor checkInsCursor = service.queryCheckInsByType(type, subtype, CaloriesManager.countTimeStampInDays(System.currentTimeMillis(), null));
            if(checkInsCursor != null) {
                try {
                    if (checkInsCursor.getCount() > 0) {
                        for (int i = 0; i < checkInsCursor.getCount(); i++) {
                            ICheckIn immutableCheckIn = checkInsCursor.getObjectAtPosition(i);
                            if (immutableCheckIn != null) {
                                subscriber.onNext(new CheckIn(immutableCheckIn.getPrimaryValues(), immutableCheckIn.getSecondaryValues()));
                            }
                        }
                    }
                } catch (Exception ex) {
                    subscriber.onError(ex);
                } finally {
                    if (!checkInsCursor.isClosed()) {
                        checkInsCursor.close();
                    }
                    // After an error this completion is dropped, so a failed read ends in onError.
                    subscriber.onComplete();
                }
            } else {
                subscriber.onComplete();
            }
        });
    }
}
