/*
 * Holds shared helpers for HTTP calls, main-thread posting, app and package information, opening
 * browsers and other apps, reading assets and filtering URL query strings. Every HTTP entry point
 * goes through Http_Request, which runs on a new background thread and returns its answer through
 * postMainThread. The JSON overloads wrap their callback with JsonResult, and the form POSTs first
 * build their body with FormString. Http_Request sends a GET when the body is null and a POST
 * otherwise.
 */
package com.lanredex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 公共方法
 */
public class comm {

    public static void Http_GET(String URL, GMInterface.HttpCallback callback) {
        Http_Request(URL, null, callback);
    }

    public static void Http_GET(String URL, GMInterface.HttpJsonCallback callback) {
        Http_Request(URL, null, JsonResult(callback));
    }

    public static void Http_POST(String URL, String Content, GMInterface.HttpJsonCallback callback) {
        Http_Request(URL, Content, JsonResult(callback));
    }

    public static void Http_POST(String URL, Map<String, Object> Params, GMInterface.HttpCallback callback) {
        Http_Request(URL, FormString(Params), callback);
    }

    public static void Http_POST(String URL, Map<String, Object> Params, GMInterface.HttpJsonCallback callback) {
        Http_Request(URL, FormString(Params), JsonResult(callback));
    }

    /**
     * Builds an application/x-www-form-urlencoded body, e.g. {a=1, b="x y"} gives "a=1&b=x+y". The
     * pairs follow the map's iteration order.
     */
    private static String FormString(Map<String, Object> Params) {
        StringBuilder Content = new StringBuilder();
        try {
            for (Map.Entry<String, Object> param : Params.entrySet()) {
                // The separator goes only between pairs, so the body has no leading or trailing
                // "&".
                if (Content.length() > 0) Content.append("&");
                // Both key and value are URL-encoded, and a null value is sent as the text "null"
                // by String.valueOf.
                Content.append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        } catch (Exception e) {
            // If encoding fails, the loop stops and the pairs built so far are still returned.
            Log.e("comm", "GMLog:  FormString:" + e.getMessage());
        }
        return Content.toString();
    }

    /**
     * An answer that is not JSON reaches the callback as a null JSONObject.
     */
    private static GMInterface.HttpCallback JsonResult(final GMInterface.HttpJsonCallback callback) {
        // Adapts a text callback to a JSON callback, so the parsing runs on the main thread where
        // the text answer arrives.
        return new GMInterface.HttpCallback() {
            @Override
            public void Result(boolean requestSuccess, String result) {
                JSONObject json = null;
                try {
                    // A failed request carries "", which does not parse, so failures also reach
                    // the callback with a null JSONObject.
                    json = new JSONObject(result);
                } catch (Exception e) {
                    Log.e("comm", "GMLog:  not json:" + result);
                }
                callback.Result(requestSuccess, json);
            }
        };
    }

    /**
     * GET when Content is null, else a form POST. Runs on its own thread and answers on the main
     * thread; anything but HTTP 200 is a failed request with an empty result.
     */
    private static void Http_Request(final String URL, final String Content, final GMInterface.HttpCallback callback) {
        // The request runs on a fresh thread for each call, because Android does not allow network
        // I/O on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean requestSuccess = false;
                String result = "";
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(URL).openConnection();
                    // With 10 s to connect and 10 s per read, a dead server gives up after about
                    // 20 s at most.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // setDoOutput and writing the body make this a POST. Without a body the
                    // connection stays a plain GET.
                    if (Content != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = conn.getOutputStream();
                        out.write(Content.getBytes("UTF-8"));
                        out.close();
                    }
                    // Any other status, including redirects that are not followed and 204, leaves
                    // requestSuccess false and result "".
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        result = ReadText(conn.getInputStream());
                        requestSuccess = true;
                    }
                } catch (Exception e) {
                    Log.e("comm", "GMLog:  http error:" + URL + " " + e.getMessage());
                } finally {
                    // disconnect runs in finally, so the connection is released on both success
                    // and exceptions.
                    if (conn != null) conn.disconnect();
                }
                // The anonymous Runnable below can only capture final locals, hence these copies.
                final boolean _requestSuccess = requestSuccess;
                final String _result = result;
                postMainThread(new GMInterface.MainTheardCallback() {
                    @Override
                    public void run() {
                        callback.Result(_requestSuccess, _result);
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the whole stream in 4096-byte chunks until end of stream, closes it and decodes the
     * bytes as UTF-8.
     */
    private static String ReadText(InputStream input) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = input.read(buffer)) != -1) output.write(buffer, 0, count);
        input.close();
        return output.toString("UTF-8");
    }

    public static void postMainThread(final GMInterface.MainTheardCallback callback) {
        // A Handler bound to the main Looper runs the callback on the UI thread after any work
        // already queued there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.run();
            }
        });
    }

    /**
     * UTC 时间戳（秒）
     */
    public static long getUTCTimeStamp() {
        // Milliseconds divided by 1000 and truncated, e.g. 1700000000999 ms gives 1700000000.
        return System.currentTimeMillis() / 1000;
    }

    public static String getSqliteDBName(Context context) {
        // The name is fixed and does not depend on the context. SDKAppLoginTest opens the same
        // file to change saved logins.
        return "GMSDK.db";
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // A failed lookup gives 0.
            return 0;
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Base64 of the SHA-1 of the app's signing certificate, "" when it has none.
     */
    public static String getKeyHash(Context context) {
        try {
            // GET_SIGNATURES fills info.signatures. If it is null, the loop throws, and the catch
            // below turns that into "".
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // The method returns inside the first iteration, so only the first signature is
                // hashed. "SHA" names SHA-1 in the Java security providers.
                return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            }
        } catch (Exception e) {
            Log.e("comm", "GMLog:  getKeyHash:" + e.getMessage());
        }
        return "";
    }

    /**
     * 检查是否安装了指定包名的App
     */
    public static boolean checkApk(Context context, String PackageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed.
            // That exception, and any other, means false.
            context.getPackageManager().getPackageInfo(PackageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void StartApp(Context context, String PackageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(PackageName);
        // A package with no launcher activity gives a null intent, and then nothing starts.
        if (intent != null) context.startActivity(intent);
    }

    public static void OpenDefaultBrowser(Context context, String URL) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the browser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Lets the user pick the browser that opens URL.
     */
    public static void OpenMethodBrowser(Context context, String URL) {
        // The chooser is shown with no title.
        Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)), null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * A missing file gives "".
     */
    public static String getAssetsFile(Context context, String FileName) {
        try {
            // ReadText closes the asset stream once it has read it.
            return ReadText(context.getAssets().open(FileName));
        } catch (Exception e) {
            Log.e("comm", "GMLog:  getAssetsFile:" + FileName + " " + e.getMessage());
            return "";
        }
    }

    /**
     * Drops the query parameters that have no value.
     */
    public static String removeNullParam(String URL) {
        return FilterParams(URL, null);
    }

    /**
     * Keeps only the first parameter of each name.
     */
    public static String removeRepeatParam(String URL) {
        return FilterParams(URL, new HashSet<String>());
    }

    /**
     * names == null filters out empty values: a parameter needs a "=" that is neither first nor
     * last. Otherwise it drops later repeats: names.add is false for a name already seen.
     * Examples: removeNullParam("p?x=1&y=&z&=5") gives "p?x=1", and
     * removeRepeatParam("p?x=1&x=2&y") gives "p?x=1&y".
     */
    private static String FilterParams(String URL, Set<String> names) {
        int start = URL.indexOf("?");
        // A URL without "?" has no query and comes back unchanged.
        if (start < 0) return URL;
        // The prefix keeps the "?". If no parameter survives, the result ends in "?".
        StringBuilder result = new StringBuilder(URL.substring(0, start + 1));
        // split drops trailing empty strings, and the length check below skips empty ones such as
        // those from "&&".
        for (String param : URL.substring(start + 1).split("&")) {
            int eq = param.indexOf("=");
            boolean keep = names == null ? eq > 0 && eq < param.length() - 1 : param.length() > 0 && names.add(eq < 0 ? param : param.substring(0, eq));
            if (keep) {
                // A length past the prefix means a parameter is already written, so "&" goes only
                // between kept parameters.
                if (result.length() > start + 1) result.append("&");
                result.append(param);
            }
        }
        return result.toString();
    }
}
