/*
 * Static helpers for the app's screens and message handling: network checks, an inbox-style
 * notification built from rows of the NOTIFICATION_STATUS table, image downloads through the
 * Fresco pipeline into app-private files, a device id cached in default shared preferences, and a
 * relative "time ago" label. Image files follow one naming rule: the URL with every '/' replaced
 * by 'a', prefixed with "img" for the full image or "img70" for a 70x70 copy. callNewFresco writes
 * both files, getimagefromstorage reads only the "img70" one, and deleteImageUrl removes only the
 * "img" one. sendNotification uses getimagefromstorage for its large icon, so a picture appears
 * only after the small copy for that URL has been stored.
 */
package com.jalvovik.andromeda.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jalvovik.andromeda.MainActivity;
import com.jalvovik.andromeda.R;
import com.jalvovik.andromeda.database.DBHelper;
import com.jalvovik.andromeda.database.DBUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Functionality details:  contains helper utility methods to be used in all classes
 */
public class Utility extends Activity {

    private static final String TAG = "Utility";
    /**
     * Reassigned from DBHelper's writable database on every sendNotification call and read only
     * inside that method.
     */
    private static SQLiteDatabase newDB;

    //Method to check FILENAME exists or not THIS METHOD IS STORE IN INTERNAL STORAGE NOT IN THE EXTERNAL STORAGE
    public static boolean isfileExist(Context context, String name) {
        // getFileStreamPath only resolves the name inside the app's private files directory and
        // creates nothing, so the result is true only for a file that was saved earlier.
        File file = context.getFileStreamPath(name);
        Log.d(TAG, "file = " + file);
        Log.d(TAG, "isfileExist = " + name + " file" + file.exists());
        return file.exists();
    }

    public static void NonetworkToastMessage(Context context) {

        // Shows a fixed long-duration message and does no network check itself; callers decide
        // when to show it.
        Toast.makeText(context, "Connect to internet and try again", Toast.LENGTH_LONG).show();

    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = null;
        // A null context returns false without touching any system service.
        if (context != null) {
            connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();

            // True whenever an active network is reported; its connected state is not checked.
            return activeNetwork != null;

        } else {
            return false;
        }

    }


    /**
     * Check if the active network is Wifi or a fast mobile network
     */

    public static boolean isFastInternet(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            Log.d("Network Type", "" + info.getType());
            Log.d("Network Sub Type", "" + info.getSubtype());
            // Wi-Fi always counts as fast, whatever its speed.
            if (info.getType() == ConnectivityManager.TYPE_WIFI)
                return true;
            else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Only the mobile subtypes listed below return true; any other subtype, such as
                // GPRS or EDGE, reaches the default and returns false.
                int dataNetworkType = info.getSubtype();
                switch (dataNetworkType) {
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return true;

                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return true;

                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        return true;

                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        return true;

                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return true;

                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return true;

                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return true;

                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return true;

                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return true;

                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return true;

                    default:
                        return false;
                }
            }

        }
        // Reached with no active network, or with a network type that is neither Wi-Fi nor mobile,
        // such as Ethernet.
        return false;

    }


//THIS METHOD IS USED TO UPDATE THE EXSISTING LISTVIEW HEIGHT ASPER THE TOTAL ITEM HEIGHT, SUCH THAT NO SCROLLVIEW IS REQUIRED FOR THE LISTVIEW

    public static void setListViewHeightBasedOnItems(ListView listView) {
        // With no adapter set, the height is left unchanged.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int numberOfItems = listAdapter.getCount();
            Log.d(TAG, "params , numberOfItems = " + numberOfItems);
            // Get total height of all items.
            int totalItemsHeight = 0;
            // Rows are measured at the list's actual width, so wrapping text counts in their height.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // Each row is built fresh with a null convertView, so getView runs once per item
                // and can be costly for long lists.
                View item = listAdapter.getView(itemPos, null, listView);
                // An UNSPECIFIED height lets each row report its full natural height.
                item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
                totalItemsHeight += item.getMeasuredHeight();
            }
            Log.d(TAG, "params , totalItemsHeigh = " + totalItemsHeight);
            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() * Math.max(numberOfItems - 1, 0);
            Log.d(TAG, "params , totalDividersHeight = " + totalDividersHeight);
            // Set list height.
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            // Rows of 100, 120 and 100px with a 1px divider give 320 + 2 = 322px.
            layoutParams.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(layoutParams);
            // requestLayout makes the parent lay the list out again at the new fixed height.
            listView.requestLayout();

        }


    }


    //THIS METHOD STORES THE NOTIFICATION TEXT IN THE DATABASE AND SHOWS IT, AS AN INBOX STYLE WHEN SEVERAL MESSAGES ARE PENDING
    public static void sendNotification(String message, String title, Context context, int CategoryID, String MsgSysId, int CategoryinNotificationSound, int SubLevel_id) {

        // The intent always opens MainActivity; extras are added only in the category 11 branch
        // below.
        Intent intent = new Intent(context, MainActivity.class);
        int CountTotalnotif = 0;

        Bitmap bigImage = null;
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        NotificationCompat.InboxStyle CategoryinboxStyle = new NotificationCompat.InboxStyle();
        DBHelper mDbHelper = DBHelper.getInstance(context);
        newDB = mDbHelper.getWritableDatabase();

        // Runs before the queries below, so they see the table in whatever state this call leaves
        // it.
        DBUtility.UpdateNotification_status(CategoryID, context, SubLevel_id, message, title + " : " + message);

        // Counts distinct (ID, SUBLEVEL_ID) pairs: unread messages from two different sublevels
        // give 2, which skips the inbox branch.
        Cursor id_count = newDB.rawQuery("SELECT DISTINCT ID, SUBLEVEL_ID FROM NOTIFICATION_STATUS", null);

        id_count.moveToFirst();
        int totalnoofids = id_count.getCount();
        Log.d("count_notif_if", totalnoofids + "");
        id_count.close();

        // The inbox and big-image branch runs only when the table holds exactly one distinct ID
        // and SUBLEVEL_ID pair; otherwise the intent opens the main screen without extras,
        // bigImage stays null and the notification shows only the plain message without a title.
        if (totalnoofids == 1) {
            // Newest first, so the inbox lines start with the latest text.
            Cursor notification_message_cursor = newDB.rawQuery("SELECT NOTIFICATION_TEXT FROM NOTIFICATION_STATUS ORDER BY DATETIME_RECVD DESC ", null);
            // Counts every row, not only the lines shown: with 9 rows the summary says "9 new
            // messages" while only 7 lines are listed.
            CountTotalnotif = notification_message_cursor.getCount();
            if (notification_message_cursor.moveToFirst()) {
                int i = 0;
                // at most 7 lines are added to the inbox style
                do {
                    String notification_message = notification_message_cursor.getString(notification_message_cursor.getColumnIndex("NOTIFICATION_TEXT"));
                    Log.d("count_notif_title", CountTotalnotif + "");
                    Log.d("count_notif_title", title + "");
                    CategoryinboxStyle.addLine(notification_message);
                } while (i++ < 6 && notification_message_cursor.moveToNext());
            }

            // Only category 11 adds the community extras; any other category opens the main screen
            // plainly.
            if (CategoryID == 11) {
                Log.d("Utility" + " categoryN", "community");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("Category", "Community");
                intent.putExtra("FromClass", "Notification");
            }
            notification_message_cursor.close();

            CategoryinboxStyle.setBigContentTitle(title);
            CategoryinboxStyle.setSummaryText(CountTotalnotif + " new messages");
            // The image is looked up under "COMMUNITY" for SubLevel_id whatever CategoryID is.
            Cursor queryimage = DBUtility.QueryDBCommunityListImage(context, "COMMUNITY", SubLevel_id);
            if (queryimage != null) {
                if (queryimage.getCount() > 0) {
                    queryimage.moveToFirst();
                    String url = queryimage.getString(queryimage.getColumnIndex("IMG_URL"));
                    // Returns the rounded "img70" copy, or null if callNewFresco has not stored it
                    // yet, in which case the large icon stays empty.
                    Bitmap dra = getimagefromstorage(url, context);

                    Log.d("notificationrunning", dra + "");
                    if (dra != null) {
                        bigImage = dra;
                        Log.d("notificationrunning", "running" + dra);
                    }
                }
                queryimage.close();
            }
        }

        // Request code is MsgSysId * 1000 + CategoryID, so "42" with category 11 gives 42011 and
        // each message gets its own PendingIntent. MsgSysId must be a decimal integer string, or
        // parseInt throws before the try block. Values above 2147483 exceed int range and wrap.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (Integer.parseInt(MsgSysId) * 1000) + CategoryID, intent,
                PendingIntent.FLAG_ONE_SHOT);
        try {
            NotificationCompat.Builder notificationBuilder;
            // Only the value 1 plays the default notification sound; any other value takes the
            // silent branch.
            if (CategoryinNotificationSound == 1) {
                notificationBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.com_bw_small)
                        .setLargeIcon(bigImage)
                        .setContentText(message).setAutoCancel(true)
                        .setSound(RingtoneManager
                                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent);
                // Title and style are set only in the single-pair case: one row shows the full
                // message as big text, and more rows show the inbox lines with a count as the
                // content text.
                if (totalnoofids == 1) {
                    notificationBuilder.setContentTitle(title);
                    if (CountTotalnotif == 1) {

                        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
                    } else {
                        notificationBuilder.setStyle(CategoryinboxStyle);
                        notificationBuilder.setContentText(CountTotalnotif + " new messages");
                    }
                }
            } else {
                // The silent branch passes Uri.EMPTY as the sound and an all-zero vibration
                // pattern.
                notificationBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.com_bw_small)
                        .setLargeIcon(bigImage)
                        .setContentText(message)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true).setSound(Uri.EMPTY)
                        .setVibrate(new long[]{0L, 0L, 0L, 0L})
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent);
                if (totalnoofids == 1) {
                    notificationBuilder.setContentTitle(title);
                    if (CountTotalnotif == 1) {
                        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
                    } else {
                        notificationBuilder.setStyle(CategoryinboxStyle);
                        notificationBuilder.setContentText(CountTotalnotif + " new messages");
                    }
                }


            }

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 111 means each call replaces the previous notification instead of
            // adding a new one.
            notificationManager.notify(111, notificationBuilder.build());

            Log.d(TAG, " successfully built the notification on top ");

        } catch (Exception e) {
            // Any failure while building or posting is logged and swallowed, so the caller never
            // sees it.
            Log.e(TAG, " error in building notification " + e);
        }

    }




    public static void callFresco(Uri uri, Context context, String url) {

        // Fresco must already be initialised, or getImagePipeline fails.
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // FULL_FETCH lets the request go all the way to the network when the image is not in a
        // cache.
        ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(uri)
                        .setRequestPriority(Priority.HIGH)
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                        .build();

        DataSource<CloseableReference<CloseableImage>> dataSource =
                imagePipeline.fetchDecodedImage(imageRequest, context);

        try {
            // CallerThreadExecutor runs the callbacks on whichever thread delivers the result, so
            // saveFile may run off the main thread.
            dataSource.subscribe(
                    new BaseBitmapDataSubscriber() {
                        @Override
                        public void onNewResultImpl(@Nullable Bitmap bitmap) {
                            if (bitmap == null) {
                                Log.d("inside fresco", "Bitmap data source returned success, but bitmap null.");
                                return;

                            }

                            Utility.saveFile(context, bitmap, "img" + url.replace('/', 'a'));

                        }

                        // A failed fetch saves nothing and is not retried.
                        @Override
                        public void onFailureImpl(DataSource dataSource) {


                        }
                    },
                    CallerThreadExecutor.getInstance());
        } finally {
            // A fetch still running must stay open: the subscriber closes the data source when it
            // finishes.
            if (dataSource != null && dataSource.isFinished()) {
                dataSource.close();
            }
        }

    }

    public static void callNewFresco(Uri uri, Context context, String url) {

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(uri)
                        .setRequestPriority(Priority.HIGH)
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                        .build();

        DataSource<CloseableReference<CloseableImage>> dataSource =
                imagePipeline.fetchDecodedImage(imageRequest, context);

        try {
            dataSource.subscribe(
                    new BaseBitmapDataSubscriber() {
                        @Override
                        public void onNewResultImpl(@Nullable Bitmap bitmap) {
                            if (bitmap == null) {
                                Log.d("inside fresco", "Bitmap data source returned success, but bitmap null.");
                                return;

                            }

                            // The full image is saved first, because the next line replaces the
                            // bitmap reference with the scaled copy.
                            Utility.saveFile(context, bitmap, "img" + url.replace('/', 'a'));
                            // Scales to exactly 70x70 with filtering and does not keep the aspect
                            // ratio.
                            bitmap = Bitmap.createScaledBitmap(bitmap, 70, 70, true);
                            // The "img70" name is the one getimagefromstorage reads for
                            // notification icons.
                            Utility.saveFile(context, bitmap, "img70" + url.replace('/', 'a'));
                        }

                        @Override
                        public void onFailureImpl(DataSource dataSource) {


                        }
                    },
                    CallerThreadExecutor.getInstance());
        } finally {
            // A fetch still running must stay open: the subscriber closes the data source when it
            // finishes.
            if (dataSource != null && dataSource.isFinished()) {
                dataSource.close();
            }
        }

    }

    /**
     * Returns true both after writing and when the file already exists; false only when an
     * IOException occurs.
     */
    public static boolean saveFile(Context c, Bitmap b, String picName) {

        FileOutputStream fos;
        boolean return_var = false;

        try {

            Log.d("inside_fresco", "saving_File" + picName);
            // An existing file is never overwritten, so a changed image under the same URL keeps
            // its old bytes until the file is deleted.
            if (!isfileExist(c, picName)) {

                fos = c.openFileOutput(picName, Context.MODE_PRIVATE);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            }
            return_var = true;

        } catch (IOException e) {
            e.printStackTrace();
            Log.e("inside_fresco", "saving_File" + e);
        }

        return return_var;
    }

    public static Bitmap getimagefromstorage(String Url, Context context) {
        Bitmap bitmap = null;

        // URLs of 5 characters or fewer return null without any file lookup.
        if (Url.length() > 5) {

            String imgKey = Url.replace('/', 'a');
            // Only the 70x70 copy written by callNewFresco is read here, never the full "img"
            // file.
            String ImgName = "img70" + imgKey;
            Log.d("ImgName", "" + ImgName);

            if (isfileExist(context, ImgName)) {
                try {
                    File ImgFile = new File(context.getFilesDir().getAbsolutePath() + "/" + ImgName);

                    if (ImgFile.exists()) {
                        Log.d("File_path", "" + ImgFile.getAbsolutePath());
                    }
                    Log.d("File_Location", "" + context.getFilesDir().getAbsolutePath());
                    // Any decode or rounding error is caught below, logged, and leaves the result
                    // null.
                    bitmap = ImageHelper.getRoundedCornerBitmap(BitmapFactory.decodeFile(ImgFile.getAbsolutePath()), 500);

                } catch (Exception e) {
                    Log.e("Utility", "error occurred while checking the file");


                }

            }
        }

        return bitmap;
    }

    /**
     * Returns the first word of the trimmed name followed by " : ", so "North Zone" gives "North :
     * ".
     */
    public static String getsplitedName(String SublevelName, Context context) {

        String SubleveNameHeading = null;

        if (SublevelName.length() > 0) {
            try {

                // The split always yields at least one element for a non-empty string, and a name
                // of only spaces gives s[0] = "" and the heading " : ".
                String[] s = SublevelName.trim().split(" ");
                Log.d("Firstletter", "" + s[0]);
                SubleveNameHeading = s[0] + " : ";


            } catch (Exception e) {
                Log.d("Firstletter", "" + e);
                if (SublevelName.length() > 8) {
                    // Fallback used only if the split path throws: names longer than 8 characters
                    // are cut to 8 and end in "...: ", and shorter ones leave the result null.
                    SubleveNameHeading = SublevelName.trim().substring(0, 8) + "...: ";
                }
            }
        } else {
            // Empty input gives " : ".
            SubleveNameHeading = SublevelName.trim() + " : ";
        }

        return SubleveNameHeading;
    }

    public static void deleteImageUrl(Context c, String img_name) {


        // A null name does nothing.
        if (img_name != null) {


            String imgKey = img_name.replace('/', 'a');
            // Same naming rule as the full image saved by the Fresco helpers; the matching "img70"
            // copy is left in place.
            String ImgName = "img" + imgKey;


            if (isfileExist(c, ImgName)) {
                try {
                    File ImgFile = new File(c.getFilesDir().getAbsolutePath() + "/" + ImgName);
                    if (ImgFile.exists()) {
                        Log.d(TAG, "File_path " + ImgFile.getAbsolutePath());
                    }
                    Log.d(TAG, "File_Location " + c.getFilesDir().getAbsolutePath());
                    Log.d(TAG, "File_Location1 " + c.getPackageCodePath());

                    Log.d("File_size", "" + ImgFile.length());
                    // The boolean result of delete is ignored, so a failed delete is not reported.
                    ImgFile.delete();


                } catch (Exception e) {
                    Log.e(TAG, "Exception " + e);


                }
                Log.d(TAG, "fetching from storage fileExist");
            }
        }

    }

    /**
     * Computed once and then cached under "macId", so later calls return the stored value even if
     * the network or registration changes.
     */
    public static String getMacId(Context context) {

        // Wifi manager
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String macID = sharedPreferences.getString("macId", null);
        if (macID == null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Reads the Wi-Fi MAC address from the current connection info.
            macID = wifiManager.getConnectionInfo().getMacAddress();
            // A null address or this fixed string falls back to the registration row's FULL_NAME
            // value followed by the stored token, both trimmed.
            if (macID == null || macID.trim().equals("02:00:00:00:00:00")) {
                Cursor getRegistrationValues = DBUtility.QueryDBGetRegistrationValues(context);
                // Needs at least one registration row; on an empty cursor, getString fails.
                getRegistrationValues.moveToFirst();
                String emailId = getRegistrationValues.getString(getRegistrationValues.getColumnIndex("FULL_NAME"));
                String tokenKey = DBUtility.QueryDBGetTokenValue(context);
                macID = emailId.trim() + tokenKey.trim();
                getRegistrationValues.close();
            }

            // apply() writes asynchronously, but the value is cached whichever source produced it.
            sharedPreferences.edit().putString("macId", macID).apply();
        }

        return macID;
    }

    /**
     * Takes a full file name as given, with no prefix and no '/' replacement, and returns a file
     * Uri for it, or null when the file is absent.
     */
    public static Uri getDrawableimagefromstorage(String imagename, Context context) {
        Uri imageUri = null;

        if (isfileExist(context, imagename)) {
            try {
                File ImgFile = new File(context.getFilesDir().getAbsolutePath() + "/" + imagename);

                if (ImgFile.exists()) {
                    Log.d("File_path", "" + ImgFile.getAbsolutePath());
                }
                Log.d("File_Location", "" + context.getFilesDir().getAbsolutePath());
                imageUri = Uri.fromFile(ImgFile);

            } catch (Exception e) {
                Log.e("Utility", "error occurred while checking the file");


            }

        }

        return imageUri;
    }


    //THIS METHOD WILL SHOW THE ACTIVITY HISTORY, HOW MUCH TIME SINCE THE USER ACTIVITY WAS DONE
    public static String setDateString(Date FeedsTime) {
        if (FeedsTime == null) {
            // A missing date is shown as "Today" without any calculation.
            return "Today";
        }

        Date today = new Date();


        Log.d("today = ", " " + today);
        //find the time difference between the dates and get the value in the diffMillis
        Calendar startCalendar = new GregorianCalendar();
        startCalendar.setTime(FeedsTime);
        Calendar endCalendar = new GregorianCalendar();
        endCalendar.setTime(today);

        // diffMonth counts whole months: one less while the day of the month has not come round
        // again, so Jan 31 to Mar 1 gives 1. diffYear is then the whole years in it.
        int diffYear = endCalendar.get(Calendar.YEAR)
                - startCalendar.get(Calendar.YEAR);
        int diffMonth = diffYear * 12 + endCalendar.get(Calendar.MONTH)
                - startCalendar.get(Calendar.MONTH);
        if (endCalendar.get(Calendar.DAY_OF_MONTH) < startCalendar.get(Calendar.DAY_OF_MONTH)) diffMonth--;
        diffYear = diffMonth / 12;

        //diffMillis finds the time difference in milliseconds
        long diffMillis = today.getTime() - FeedsTime.getTime();
        Log.d("diffMillis = ", " " + diffMillis);

        long diffMin = diffMillis / (60 * 1000);
        long diffHours = diffMin / 60;
        long diffDays = diffHours / (24);
        long diffWeek = diffDays / 7;
        String stringfeeddate;
        // Only a date at least one minute in the future gets a dd/MM/yy date; up to 59 seconds
        // ahead truncates to 0 and ends in "1 minute ago".
        if (diffMin < 0) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy",
                    Locale.ENGLISH);
            stringfeeddate = formatter.format(FeedsTime);
        } else if (diffYear > 1) {
            stringfeeddate = diffYear + " years ago";
        } else if (diffYear == 1 && diffMonth >= 12) {
            stringfeeddate = "1 year ago";
        } else if (diffMonth > 1) {
            stringfeeddate = diffMonth + " months ago";
        } else if (diffMonth == 1 && diffWeek != 1 && diffDays > 30) {
            stringfeeddate = "1 month ago";
        } else if (diffWeek > 1) {
            stringfeeddate = diffWeek + " weeks ago";
        } else if (diffWeek == 1 && diffDays >= 7) {
            stringfeeddate = "1 week ago";
        } else if (diffDays > 1) {
            stringfeeddate = diffDays + " days ago";
        } else if (diffDays == 1 && diffHours >= 24) {
            stringfeeddate = "1 day ago";
        } else if (diffHours > 1) {
            stringfeeddate = diffHours + " hours ago";
        } else if (diffHours == 1 && diffMin >= 60) {
            stringfeeddate = "1 hour ago";
        } else if (diffMin > 1) {
            stringfeeddate = diffMin + " mins ago";
        } else {
            stringfeeddate = "1 minute ago";
        }
        return stringfeeddate;

    }
}
