/*
 * Helper bound to a Context and the app's Myapp, whose shared fields it reads and writes.
 * getwindowSizeInfo stores screen metrics that getFontSize later scales by, so it must run first.
 * The database methods open a search or favorite helper per call, insert, update or delete rows,
 * then close it. The rest wrap platform services for locale, sharing, keyboard, connectivity and
 * Play services checks. Nearly every method catches Exception and only prints the stack trace, so
 * failures return quietly; has_SearchedDB, isDeviceOnline, isGooglePlayServicesAvailable,
 * containsHangul and isOnline let exceptions propagate.
 */
package com.mivolor.karaoke;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mivolor.karaoke.database.FavoriteDatabaseHelper;
import com.mivolor.karaoke.database.SearchDatabaseHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Util {
    private final Context context;
    private final Myapp myapp;

    /**
     * The application context must be a Myapp, or the cast throws ClassCastException.
     */
    public Util(Context context) {
        this.context = context;
        this.myapp = (Myapp) context.getApplicationContext();
    }

    /**
     * Pixel sizes come from the default display in its current orientation; density comes from the
     * passed context's resources.
     */
    public void getwindowSizeInfo(Context context, WindowManager windowManager) {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;

            myapp.width = width;
            myapp.height = height;

            myapp.density = context.getResources().getDisplayMetrics().density;
            Debug_print("WindowSizeInfo: " + myapp.width + " " + myapp.height + " " + myapp.density);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales by the longer screen side over 1280 and divides by density. Example: fontsize 20,
     * density 2, 1080x1920 gives (20-0.5)/2*1.5=14.625, cast to 14; in Japanese
     * (20-3.5)/2*1.5=12.375, giving 12. If metrics were never stored, density 0 gives Infinity
     * times 0, NaN, which casts to 0.
     */
    public int getFontSize(float fontsize) {
        int scaledSize = 0;
        try {
            if (Locale.getDefault().getLanguage().equals("ja"))
                scaledSize = (int) ((fontsize - 3.5f) / myapp.density * ((Math.max(myapp.width, myapp.height) / 1280f)));
            else
                scaledSize = (int) ((fontsize - 0.5f) / myapp.density * ((Math.max(myapp.width, myapp.height) / 1280f)));

        } catch (Exception e) {
            e.printStackTrace();
            scaledSize = (int) ((fontsize - 0.5f) / myapp.density * ((Math.max(myapp.width, myapp.height) / 1280f)));
        }

        return scaledSize;
    }

    /**
     * Example: "a b&c" becomes "a+b%26c". UTF-8 is a charset every Java platform must support, so
     * the null branch should not be reached.
     */
    public String getURLEncode(String encode) {
        String encoded = "";
        try {
            encoded = URLEncoder.encode(encode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encoded = null;
        }

        return encoded;
    }

    /**
     * The body is empty, so every call's text is discarded.
     */
    public void Debug_print(String txt) {
    }

    /**
     * Upserts one search row: a null cursor means no match and a new row is inserted; otherwise
     * the first column of the first row is taken as the row id to update.
     */
    public void Add_Search(YoutubeData obj) {
        try {
            SearchDatabaseHelper dbhelper = new SearchDatabaseHelper(context, myapp.SEARCH_DB);
            dbhelper.open();

            Cursor SearchCursor = dbhelper.findSearch(obj);

            if (SearchCursor == null) {
                dbhelper.insertColumn(obj, "");
            } else {
                SearchCursor.moveToFirst();
                long rowId = SearchCursor.getLong(0);

                dbhelper.updateColumn(rowId, obj, "");
                SearchCursor.close();
            }

            dbhelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Print_SearchDB() {
        try {
            Debug_print(" ");
            Debug_print("Print_SearchDB --- ");
            Debug_print(" ");
            SearchDatabaseHelper dh = new SearchDatabaseHelper(context, myapp.SEARCH_DB);

            dh.open();
            dh.print();
            dh.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the hasData cursor has at least one row; the helper is closed before returning.
     */
    public boolean has_SearchedDB() {
        Debug_print("  ");
        SearchDatabaseHelper dh = new SearchDatabaseHelper(context, myapp.SEARCH_DB);
        dh.open();

        Cursor res = dh.hasData();
        Debug_print("res.getCount(): " + res.getCount());
        int count = res.getCount();
        res.close();
        dh.close();
        if (count == 0)
            return false;
        else
            return true;
    }

    /**
     * Same upsert as Add_Search, against FAVORITE_DB, which may already point inside the recording
     * folder.
     */
    public void Add_Favorite(YoutubeData obj) {
        try {
            FavoriteDatabaseHelper dbhelper = new FavoriteDatabaseHelper(context, myapp.FAVORITE_DB);
            dbhelper.open();

            Cursor SearchCursor = dbhelper.findFavorite(obj);

            if (SearchCursor == null) {
                dbhelper.insertColumn(obj, "");
            } else {
                SearchCursor.moveToFirst();
                long rowId = SearchCursor.getLong(0);

                dbhelper.updateColumn(rowId, obj, "");
                SearchCursor.close();
            }

            dbhelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts every element without the lookup Add_Search does. An element that is not a
     * YoutubeData throws ClassCastException, which ends the loop; rows inserted before it stay.
     */
    public void Add_Serched_ALL(List<Object> objs) {
        try {
            SearchDatabaseHelper dbhelper = new SearchDatabaseHelper(context, myapp.SEARCH_DB);
            dbhelper.open();
            for (int i = 0; i < objs.size(); i++) {
                dbhelper.insertColumn((YoutubeData) objs.get(i), "");
            }

            dbhelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Add_Favorites_ALL(ArrayList<YoutubeData> objs) {
        try {
            FavoriteDatabaseHelper dbhelper = new FavoriteDatabaseHelper(context, myapp.FAVORITE_DB);
            dbhelper.open();
            for (int i = 0; i < objs.size(); i++) {
                dbhelper.insertColumn(objs.get(i), "");
            }

            dbhelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows are matched only by videoId.
     */
    public void remove_Favorite(YoutubeData obj) {
        try {
            FavoriteDatabaseHelper dbhelper = new FavoriteDatabaseHelper(context, myapp.FAVORITE_DB);
            dbhelper.open();

            dbhelper.deleteFavorite(obj.videoId);

            dbhelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * API 24 and up take the first entry of the configuration's locale list; older releases read
     * the single locale field. Any exception falls back to the JVM default locale.
     */
    public Locale getCurrentLocale(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return context.getResources().getConfiguration().getLocales().get(0);
            } else {
                return context.getResources().getConfiguration().locale;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Locale.getDefault();
    }

    public void Share_RecordingFile(Context context, File file) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("audio/*");

            Uri myfileUri;
            // From Lollipop on, a content URI from FileProvider is used; its authority, package
            // name plus ".fileprovider", must match a provider declared in the manifest or
            // getUriForFile throws.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                myfileUri = Uri.fromFile(file);
            } else {
                myfileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            }

            share.putExtra(Intent.EXTRA_STREAM, myfileUri);
            // Lets the receiving app read the content URI without its own storage permission.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(Intent.createChooser(share, "Share Sound File"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if (view == null) {
                view = new View(activity);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDeviceOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        return (networkInfo != null && networkInfo.isConnected());
    }

    public boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(context);
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    //  조합형 유니코드 글자의 " unicodeHangle " 을 포함하는지 체크
    public boolean containsHangul(String input) {
        // An empty string returns false and a null input throws NullPointerException; the first
        // matching character returns true.
        for (int i = 0; i < input.length(); i++) {
            Character.UnicodeBlock uBlock = Character.UnicodeBlock.of(input.charAt(i));
            if (Character.UnicodeBlock.HANGUL_SYLLABLES.equals(uBlock))
                return true;
            if (Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO.equals(uBlock))
                return true;
            if (Character.UnicodeBlock.HANGUL_JAMO.equals(uBlock))
                return true;
        }
        return false;
    }

    /**
     * Unlike isDeviceOnline, a network that is still connecting also counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
}
