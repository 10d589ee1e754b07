package com.android.dragonfly.utils;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents util class for the app as a whole. 
 */
public class CommonUtils {
    
    private static final String QUERY_SEPERATOR = "&";
    private static final String QUERY_EQUATION = "=";
    private static final String QUERY_START = "?";
    private static final String URL_SEPERATOR = "/";
    public static final String EMPTY = "";
    private static String[] IMG_JPG_MIMIE = new String[] {
        "jpg", "jpeg", "JPEG", "JPG"
    };
    private static String[] IMG_PNG_MIME = new String[] {
        "png", "PNG"
    };
    
    /**
     * Read the all remained available bytes of inputstream and write it out to a output 
     * stream, finally get the array of the bytes.
     * 
     * @param is the input stream.
     * @return the array of byte.
     * @throws Exception throw when critical exception happened.
     */
    public static byte[] inStream2ByteArray(InputStream is) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf  = new byte[1024];
        int len = 0;
        // Reads until end of stream in 1024 byte chunks; the input stream is left open for the
        // caller to close.
        while ((len = is.read(buf)) != -1) {
            baos.write(buf, 0, len);
        }
        
        byte[] rvt = baos.toByteArray();
        baos.close();
        return rvt;
    }
    
    /**
     * Build the json String according to the bundle. The bundle can be viewd as a map.
     * Key and value.
     * Before call this method, please makesure the bundle is NOT NULL.
     * 
     * @param bundle the bundle that storing the key pair values.
     * @return the transformed json string of this bundle.
     */
    public static String buildJsonString(Bundle bundle) {
        JSONObject jo = new JSONObject();
        
        for (String key: bundle.keySet()) {
            // getString gives null for non-String values, and JSONObject.put with a null value
            // removes the key, so such entries are left out.
            String value = bundle.getString(key);
            try {
                jo.put(key, value);
            } catch (JSONException e) {
                LogUtils.e("Json exception happened ," + String.format("key is %s, value is %s", key, value));
            }
        }
        
        return jo.toString();
    }
    
    /**
     * tell whether the {@code latestVersion} is newer than the current version.
     * @param currentVersion the current version
     * @param latestVersion the latestVersion 
     * @return  whether to upate the current version to the latestVersion. 
     */
    public static boolean needUpdateVersion(String currentVersion, String latestVersion) {
        // Dots become commas because split takes a regex in which "." matches any character.
        String currentVersionCsv = currentVersion.replace(".", ",");
        String latestVersionCsv = latestVersion.replace(".", ",");
        String[] curVersionArray = currentVersionCsv.split(",");
        String[] latestVeresionArray = latestVersionCsv.split(",");
        int count = Math.min(curVersionArray.length, latestVeresionArray.length);
        // Numeric part by part: "1.10" against "1.9" compares 10 with 9 and gives false; a
        // non-numeric part throws NumberFormatException.
        for (int i = 0; i < count; ++i) {
            int capacityCurrent = Integer.parseInt(curVersionArray[i]);
            int capacityLatest = Integer.parseInt(latestVeresionArray[i]);
            if (capacityCurrent < capacityLatest) {
                return true;
            }
            if (capacityCurrent > capacityLatest) {
                return false;
            }
        }
        
        // Equal shared parts: a latest version with more parts is newer, so "1.2" against "1.2.1"
        // needs an update.
        return latestVeresionArray.length > curVersionArray.length;
        
    }
    
    
    /**
     * Add the queryParameters after the prefix url in the format of xxx?k1=v1&k2=v2 
     * Please do NOT input the urlprefix with the last "/"
     * @param urlPrefix the url prefix that the query needs to be added to.
     * @param bundle the query parameters, for example ?k1=v1&k2=v2
     * @return the url with the query appended, or the prefix if the bundle is empty
     */
    public static String buildUrlQueryString(String urlPrefix, Bundle bundle) {
        // A null or empty bundle returns the prefix with no "?" added.
        if (bundle == null || bundle.size() == 0) {
            return urlPrefix;
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append(urlPrefix).append(QUERY_START);
        Iterator<String> iter = bundle.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            String value = bundle.getString(key);
            // Keys and values are appended without URL encoding, and a null value becomes the text
            // "null"; order follows the bundle's key set.
            sb.append(key).append(QUERY_EQUATION).append(value);
            if (iter.hasNext()) {
                sb.append(QUERY_SEPERATOR);
            } else {
                break;
            }
            
        }
        return sb.toString();
    }
    
    

    
    /**
     * Build the whole url to request.
     */
    public static String buildWholeAPIUrl(String host, String path) {
        // Example: "host" and "api/login" give "host/api/login".
        return host + URL_SEPERATOR + path;
    }
    
    
    /**
     * Based on the filename, get the mime type
     */
    public static String getFileMime(String filename) {
        // Case-sensitive suffix match without a dot: "a.Jpg" gives null, while "xjpg" matches.
        for (String suffix: IMG_JPG_MIMIE) {
            if (filename.endsWith(suffix)) {
                return "image/jpg";
            }
        }
        
        for (String suffix: IMG_PNG_MIME) {
            if (filename.endsWith(suffix)) {
                return "image/png";
            }
        }
        
        // Null for any name not ending in one of the listed suffixes.
        return null;
    }

    
    /**
     * @return a javascript url that calls calljs with the pairs as a json string
     */
    public static String getH5ResponseUrl(Map<String, String> kvPairs) {
        JSONObject jo = new JSONObject();
        try {
            for (String key: kvPairs.keySet()) {
                jo.put(key, kvPairs.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // JSONObject escapes "/" as "\/"; this turns it back into a plain slash.
        String jsString = jo.toString().replace("\\/", "/");
        LogUtils.v("jsString is " + jsString);
        // The escaped json is wrapped in one single quoted string argument.
        return "javascript:calljs('"+escapeJsStringLiteral(jsString)+"')";
    }
    
    /**
     * Escape the text so that it stays one single quoted javascript string literal
     * inside a javascript url.
     */
    private static String escapeJsStringLiteral(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            if (c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<' || c == '>'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
    
 
    
    
    /**
     * Based on the uri, get the file path.
     * @param context
     * @param uri
     * @return 
     */
    public static String getFilePath(Context context, Uri uri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(context, uri, proj, null,
                null, null);
        // loadInBackground runs the query directly on the calling thread.
        Cursor cursor = loader.loadInBackground();
        try {
            // Throws IllegalArgumentException when the result has no data column.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Reads only the first row; null when there is none.
            return cursor.moveToFirst() ? cursor.getString(column_index) : null;
        } finally {
            cursor.close();
        }
    }
    
    
    
    /**
     * use a jsonstring to build the jsonobject.
     * return null if the string is not valid json.
     */
    public static JSONObject parseJsonObject(String jsonString) {
        JSONObject jobject = null;
        try {
            jobject = new JSONObject(jsonString);
        } catch (JSONException e) {
            LogUtils.e("Wrong json string:" + jsonString);
        }
        
        return jobject;
    }
}
