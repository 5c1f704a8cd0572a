package com.ixteza.precious;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.webkit.URLUtil;

import com.flurry.android.FlurryAgent;
import com.ixteza.precious.PreciousLog.LoggingLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/****************************************************************
 * JAVA interface for JNI access to Android services.
 */

public class PreciousJNI
{
  /**
   * Set through setBaseContext, which has to be called before onCreate or any other call that
   * reads it, or those calls throw NullPointerException.
   */
  static Context appContext;
  static String logTag = "PreciousJNI";

  //Analytics (Flurry)
  static private String analyticsKey = null;

  // Current activity
  static Activity currentActivity = null;

  /**
   * Functions for the instance of the activity controller.
   */
  static public void onCreate(Activity act)
  {
    // Stored so that the status bar runnable, the crash handler and ShareExternally can reach the
    // activity later.
    currentActivity = act;

    // Build the device name from manufacturer and model
    final String manufacturer = Build.MANUFACTURER;
    final String model = Build.MODEL;
    // Avoids repeating the maker when the model already starts with it, e.g. "Google" + "Pixel"
    // gives "Google Pixel", but a model of "Google Pixel" stays as it is.
    String deviceName = model.startsWith(manufacturer) ? capitalizeFirst(model) : capitalizeFirst(manufacturer) + " " + model;

    // Get application name
    PackageManager packageManager = appContext.getPackageManager();
    ApplicationInfo applicationInfo;
    try {
      applicationInfo = packageManager.getApplicationInfo(appContext.getPackageName(), 0);
    } catch (final PackageManager.NameNotFoundException e) {
      // With no application info the label falls back to "(unknown)" further down.
      applicationInfo = null;
    }
    String appName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");

    // App name, device and locale are sent to native before nativeOnCreate, so native already has
    // them when its own create step runs.
    nativeSetAppName(StringToBytes(appName));

    // Send device info to native
    nativeSetDevice(StringToBytes(deviceName), isTablet(appContext));

    // Get locale and country from android
    String lang = appContext.getResources().getConfiguration().locale.getLanguage();
    // Keeps only the first part in case the language code carries a region suffix, e.g. "en_US"
    // gives "en".
    String[] languageCountry = lang.split("[-_]+");
    String country = appContext.getResources().getConfiguration().locale.getCountry();

    // Send language and country to native
    nativeSetLocaleAndCountry( StringToBytes(languageCountry[0]), StringToBytes(country));

    Object[] someLogContent = { "Starting " + appName + " on \"" + deviceName + "\" in \"" + languageCountry[0] + "\" in \"" + country + "\"" };
    PreciousLog.Log(logTag, LoggingLevel.INFO, someLogContent);

    // Native create runs before the crash handler is installed, so an uncaught exception in it
    // never reaches CrashHandler.
    nativeOnCreate(act);

    Object[] messageLog = { "==============================================" };
    PreciousLog.Log(logTag, LoggingLevel.INFO, messageLog);

    Object[] someLogContent1 = {"PreciousJNI onCreate"};
    PreciousLog.Log(logTag, LoggingLevel.INFO, someLogContent1);

    // Replaces the default handler for every thread; once this is set, uncaught exceptions are
    // logged and shown in a dialog instead of going to the platform's own handler.
    Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

  }

  static public void onRestart()
  {
    nativeOnRestart();
  }

  static public void onStart()
  {
    Object[] someLogContent = { "onStart()"};
    PreciousLog.Log(logTag, LoggingLevel.INFO, someLogContent);

    // The analytics session is resumed only once AnalyticsInit has stored a key.
    if(analyticsKey != null)
    {
      FlurryAgent.onStartSession(appContext, analyticsKey);
    }

    //Start Timers
    if(hostTimer == null)
    {
      hostTimer = new Timer();
    }

    nativeOnStart();
  }

  static public void onResume()
  {
    nativeOnResume();
  }

  static public void onPause()
  {
    nativeOnPause();
  }

  static public void onStop()
  {
    Object[] someLogContent = { "onStop()"};
    PreciousLog.Log(logTag, LoggingLevel.INFO, someLogContent);

    if(analyticsKey != null)
    {
      FlurryAgent.onEndSession(appContext);
    }

    //Stop Timers
    if(hostTimer != null)
    {
      // Cancelling drops every scheduled host ping; a cancelled timer cannot schedule again, so
      // the field is cleared for onStart to make a new one.
      hostTimer.cancel();
      hostTimer = null;
    }

    nativeOnStop();
  }

  static public void onDestroy()
  {
    nativeOnDestroy();

    // The engine is stopped and shut down after native destroy, and the field is reset to null so
    // createSpeechEngine can build a new one.
    if (speechEngine != null)
    {
      speechEngine.stop();
      speechEngine.shutdown();
      speechEngine = null;
    }
  }

  /**
   * Returns "" for null or empty input and upper-cases only the first character, e.g. "samsung"
   * gives "Samsung".
   */
  static private String capitalizeFirst(String input)
  {
    if (input == null || input.length() == 0)
      return "";
    char first = input.charAt(0);
    if (Character.isUpperCase(first))
      return input;
    else
      return Character.toUpperCase(first) + input.substring(1);
  }

  // nativeSetXXX() send information to native
  static public native void nativeSetAppName( byte[] app );
  static public native void nativeSetDevice(byte[] devices, boolean isTablet);
  static public native void nativeSetLocaleAndCountry(byte[] languages, byte[] countries);

  /**
   * Functions for the instance of the GLSurfaceView.
   */
  static public native void nativeRenderInit( int width, int height );
  static public native void nativeRender();

  /**
   * Native functions for input, keyboard and audio.
   */
  static public native void nativeUpdateTextBoxString( byte[] textString );
  static public native void nativePassInput(int action, float locX, float locY, int pid);
  static public native void nativeAudioSetMuted( boolean setMuted );
  static public native void nativeSetKeyboardOnScreen(boolean onScreen);
  static public native void nativeSetKeyboardSize(float w, float h);
  static public native void nativeEnableAppExit();

  /**
   * Native lifecycle and device functions.
   */
  static public native void nativeOnCreate(Activity activity);
  static public native void nativeOnRestart();
  static public native void nativeOnStart();
  static public native void nativeOnSurfaceCreated();
  static public native void nativeOnSurfaceChanged();
  static public native void nativeOnPause();
  static public native void nativeOnResume();
  static public native void nativeOnStop();
  static public native void nativeOnDestroy();
  static public native void nativeOnBackPressed();
  static public native void nativeOnConfigChanged();
  static public native void nativeSetAssetManager(AssetManager am);
  static public native void nativeEmailClosed();
  static public native void nativeSetHostStatus(int port, boolean online, int pingMS);
  static public native void nativeSetAccelerometer(float x, float y, float z);
  static public native void nativeSetGyro(float x, float y, float z);

  /**
   * Sets the application context used by the other calls.
   */
  static public void setBaseContext(Context ctx)
  {
    appContext = ctx;
  }

  /**
   * Return a byte array in UTF-8 format from a UTF-16 Java String
   */
  static public byte[] StringToBytes(String input)
  {
    try
    {
      // Null input gives null, so native has to accept a null array.
      return input != null ? input.getBytes("UTF-8") : null;
    }
    catch (UnsupportedEncodingException e)
    {
      return null;
    }
  }

  /**
   * Return a UTF-16 Java String from a UTF-8 byte array
   */
  static public String StringFromBytes(byte[] bytes)
  {
    try
    {
      // A null array throws NullPointerException here; the catch only handles the encoding case.
      return new String(bytes, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      return null;
    }
  }

  /**
   * Draws onto an empty bitmap with a given String. The String is drawn at the left edge
   * and scaled to the largest size that fits.
   *
   * @param  text The text which should be drawn as a bitmap
   * @param  width The width from the buffer
   * @param  height The height from the buffer
   * @return The byte array from the bitmap.
   */
  static public byte[] DrawTextToBytes(byte[] text, int width, int height)
  {
    String string = StringFromBytes(text);

    // The output is ARGB_8888, so it takes 4 bytes per pixel, e.g. 256x64 gives 65536 bytes.
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    int textSize = 64;
    Canvas canvas = new Canvas(bitmap);

    Matrix matrix = new Matrix();
    canvas.drawBitmap(bitmap, matrix, null);

    Paint paint = new Paint();

    paint.setColor(Color.WHITE);
    paint.setStyle(Paint.Style.FILL);

    paint.setTextSize(textSize);
    paint.setFlags(Paint.ANTI_ALIAS_FLAG);

    // Baseline of the text at its starting size 64; the vertical scale factor is taken from it.
    float yPos = (textSize - (paint.descent() + paint.ascent()) / 2);

    float stringWidth = paint.measureText(string);

    float scaleHeight = height / yPos;
    float scaleWidth = width / stringWidth;

    // The smaller of the two factors is used so the text fits both width and height, e.g. a factor
    // of 0.5 against 0.8 gives a size of 32.
    if (scaleWidth < scaleHeight)
    {
      // textSize is an int, so the scaled size is cut down to a whole number.
      textSize *= scaleWidth;
    }
    else
    {
      textSize *= scaleHeight;
    }

    paint.setTextSize(textSize);

    // The text is drawn at x 0 with its baseline at y = textSize.
    canvas.drawText(string, 0, textSize, paint);

    // Pixels are copied in the bitmap's own memory layout, with no header, so native needs width
    // and height to read them.
    ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
    bitmap.copyPixelsToBuffer(byteBuffer);
    return byteBuffer.array();
  }


  //statuBar hidden or showing
  static private boolean statusBarVisible = false;

  // The TImer periodically pings the hosts to see if they are reachable
  static private Timer hostTimer = null;

  /**
   * Shows a basic alert dialog on the screen from a java thread.
   */
  static public boolean showAlertDialog(String title, String message, String button, int elementID)
  {
    GetMainActivity();

    // Only title and message are passed on; button and elementID are not used here.
    return PreciousUiActivity.showAlertDialog(title, message);
  }

  /**
   * Write a binary file
   */
  static public void WriteExternalFile(String subPath, byte[] contents)
  {
    File externalStorage = Environment.getExternalStorageDirectory();
    File file = new File(externalStorage, subPath);

    try
    {
      // Makes the folders of subPath first.
      file.getParentFile().mkdirs();
      try (FileOutputStream out = new FileOutputStream(file))
      {
        out.write(contents);
      }
    }
    catch (IOException e)
    {
      Object[] someLogContent = { "Error writing " + file, e};
      PreciousLog.Log( logTag, LoggingLevel.ERROR, someLogContent );
    }
  }

  /**
   * returns the external filesystem
   * used to store logs for debugging when a documents folder is not available
   */
  static public String GetExternalStorageDirectory()
  {
    File externalStorage = Environment.getExternalStorageDirectory();
    return externalStorage.getAbsolutePath();
  }

  /**
   * returns the internal filesystem, store files that should be backup
   */
  static public String GetInternalStorageDirectory()
  {
    return appContext.getFilesDir().getAbsolutePath();
  }

  /**
   * returns the obb resource from the store
   */
  static public String GetObbStorageDirectory()
  {
    return PreciousUiActivity.GetObbStorageDirectory();
  }

  /**
   * Copy a string to the clipboard
   *
   * @param  text The string which is going to be copied to the clipboard
   */
  static public void CopyTextToClipboard(String text)
  {
    // Runs on the main handler; ClipboardCopyRunnable does the clipboard work.
    PreciousUiActivity.getMainHandler().post(new ClipboardCopyRunnable(text));
  }


  // Analytics
  // Starts the analytics session with the given key
  static public void AnalyticsInit(String AnalyticsKey)
  {
    try
    {
      // The key is stored before the session starts so that onStart and onStop can resume and end
      // sessions later.
      analyticsKey = AnalyticsKey;
      FlurryAgent.onStartSession( appContext, analyticsKey );
      FlurryAgent.setLogEnabled( false );
      FlurryAgent.setUseHttps(true);
      FlurryAgent.setLogEvents( true );
    }
    catch (Exception e)
    {
      Object[] someLogContent = { e.getMessage() + "\n" };
      PreciousLog.Log(logTag, LoggingLevel.ERROR, someLogContent);
      e.printStackTrace();
    }
  }

  // This function logs an event with two optional parameters, or ends a timed event
  static public void AnalyticsLogEvent( final String eventName, final String param1, final String param2, boolean timedEvent, boolean endTimedEvent)
  {
    try
    {
      // Parameters are sent under the fixed names "p1" and "mode".
      Map<String, String> eventParams = new HashMap<>();
      eventParams.put("p1", param1);
      eventParams.put("mode", param2);

      // Ending a timed event takes priority and ignores both parameters.
      if(endTimedEvent)
      {
        Object[] someLogContent = {"AnalyticsLogEvent " + eventName + "END TIMER"};
        PreciousLog.Log(logTag, LoggingLevel.INFO, someLogContent);
        FlurryAgent.endTimedEvent(eventName);
      }
      else if(param1.isEmpty() && param2.isEmpty())
      {
        Object[] someLogContent = {"AnalyticsLogEvent " + eventName };
        PreciousLog.Log(logTag, LoggingLevel.INFO, someLogContent);
        FlurryAgent.logEvent(eventName, timedEvent);
      }
      else
      {
        Object[] someLogContent = {"AnalyticsLogEvent " + eventName + " (" + param1 + "," + param2 + ")" };
        PreciousLog.Log(logTag, LoggingLevel.INFO, someLogContent);
        FlurryAgent.logEvent(eventName, eventParams, timedEvent);
      }
    }
    catch (Exception e)
    {
      Object[] someLogContent = { eventName + "," + param1 + ":" + e.getMessage() + "\n" };
      PreciousLog.Log( logTag, LoggingLevel.ERROR, someLogContent );
      e.printStackTrace();
    }
  }

  // This function sets the age of the user for analytics
  static public void AnalyticsSetAge(int age)
  {
    Object[] someLogContent = { "AnalyticsSetAge " + age};
    PreciousLog.Log( logTag, LoggingLevel.INFO, someLogContent );
    try
    {
      FlurryAgent.setAge( age );
    }
    catch (Exception e)
    {
      Object[] someLogContent1 = { "AnalyticsSetAge ERROR"};
      PreciousLog.Log( logTag, LoggingLevel.ERROR, someLogContent1 );
      e.printStackTrace();
    }
  }

  // This function sets the user gender for analytics
  static public void AnalyticsSetGender(boolean isMale)
  {
    Object[] someLogContent = { "AnalyticsSetGender " + isMale};
    PreciousLog.Log( logTag, LoggingLevel.INFO, someLogContent );
    // Only 1 and 0 are ever sent, for male and not male.
    int gender = isMale ? 1 : 0;
    try
    {
      FlurryAgent.setGender( (byte)gender );
    }
    catch (Exception e)
    {
      Object[] someLogContent1 = { "AnalyticsSetGender ERROR"};
      PreciousLog.Log( logTag, LoggingLevel.ERROR, someLogContent1 );
      e.printStackTrace();
    }
  }

  // Determine wether the device is a phone or a tablet
  static public boolean isTablet(Context context)
  {
    // True for large and extra large layouts, since the size bits are compared as an ordered
    // value.
    if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
      return true;
    else
      return false;
  }

  /*
  * Passes the back button press on to the native layer
  */
  static public void onBackPressed()
  {
    nativeOnBackPressed();
  }

  static public boolean hasPressedAuthenticateButton() { return PreciousWebBrowser.hasPressedAuthenticateButton(); }

  static public void startAccelerometer() { PreciousUiActivity.startAccelerometer(); }
  static public void stopAccelerometer() { PreciousUiActivity.stopAccelerometer(); }
  static public void startGyro() { PreciousUiActivity.startGyro(); }
  static public void stopGyro() { PreciousUiActivity.stopGyro(); }
  static public void resetGyro() { PreciousUiActivity.resetGyro(); }

  /**
   * Decides whether the status bar should be shown or hidden
   */
  static public void ShowStatusBar( boolean state )
  {
    // Runs only on API 21 or newer and only when the state changes; the flag changes at once,
    // before the posted runnable has run.
    if( HardwareCheck() >= Build.VERSION_CODES.LOLLIPOP && state != statusBarVisible )
    {
      // Queue this away for our next run loop.
      PreciousUiActivity.getMainHandler().post(new StatusBarRunnable(state));

      statusBarVisible = state;
    }
  }


  /**
   * Disables device screen dim timeout to turn off automatically
   * Need to wrap this within Runnable, as Android insists on it being run on the main UI-Thread
   */
  static public void disableScreenTimeout()
  {
    Object[] someLogContent = {"disableScreenTimeout"};
    PreciousLog.Log( logTag, LoggingLevel.INFO, someLogContent );

    PreciousUiActivity.getMainHandler().post(new KeepScreenOnRunnable());
  }


  /**
   * Enables device screen dim timeout to turn off automatically
   * Need to wrap this within Runnable, as Android insists on it being run on the main UI-Thread
   */
  static public void enableScreenTimeout()
  {
    Object[] someLogContent = {"enableScreenTimeout"};
    PreciousLog.Log( logTag, LoggingLevel.INFO, someLogContent );

    PreciousUiActivity.getMainHandler().post(new ClearKeepScreenOnRunnable());
  }

  static TextToSpeech speechEngine = null;

  // Utter given text via text to speech to the device
  static public void TextToSpeechUtter(String utter)
  {
    if( speechEngine != null )
    {
      speechEngine.speak( utter, TextToSpeech.QUEUE_FLUSH, null );
    }
  }

  /**
   * Creates speechEngine with given locale as text to speech language
   */
  static public void createSpeechEngine(final Locale locale)
  {
    if( speechEngine == null )
    {
      // Creation is asynchronous; speaking before SpeechEngineInitListener sets the language uses the
      // engine's default.
      speechEngine = new TextToSpeech( appContext, new SpeechEngineInitListener(locale));
    }
  }

  /**
   * Checks if string contains an URL
   * @return either empty string if URL was not found or the URL in a normalized form
   */
  static public byte[] GetStringAsURL(byte[] textBytes)
  {
    // Emoji and symbols are removed first so they cannot break the match or the guessed URL.
    String text = removeEmojiAndSymbolFromString(StringFromBytes(textBytes));

    // guessUrl works on the matched part of the cleaned text.
    Pattern urlPattern = Pattern.compile( "(https?:\\/\\/)?(www\\.)?[-a-zA-Z0-9@:%._\\+~#=]{2,256}\\.[a-z]{2,6}\\b([-a-zA-Z0-9@:%_\\+.~#?&\\/=]*)");

    Matcher matcher = urlPattern.matcher(text);
    if ( matcher.find() )
    {
      try
      {
        String url = URLUtil.guessUrl(matcher.group());
        // This result is treated the same as finding no URL.
        if(url.equals("http://www..com/"))
        {
          return StringToBytes("");
        }
        else
        {
          URL parsedUrl = new URL(url);
          return StringToBytes(parsedUrl.toString());
        }
      }
      catch (MalformedURLException e)
      {
        System.out.print(e);
      }
    }

    // Returns an empty array rather than null when nothing is found, for both the no-match case
    // and the malformed case.
    return StringToBytes("");
  }

  /**
   * Removes emoji and symbol characters from strings
   */
  static public String removeEmojiAndSymbolFromString(String text)
  {
    // Removes characters whose high surrogate is D83C or D83D, and the U+2600 to U+27FF block.
    Pattern emojiAndSymbols = Pattern.compile( "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
    Matcher matcher = emojiAndSymbols.matcher(text);
    if ( matcher.find() )
    {
      text =  matcher.replaceAll("");
    }
    return text;
  }

  // Core mobile phone functions

  /**
   * Opens an email app with the given address, subject and body
   */
  static public void RequestEmail( String inAddress, String inSubject, String inBody )
  {
    try
    {
      //create mailIntent
      Intent mailer = new Intent(Intent.ACTION_SEND);

      //populate mailIntent with data provided by native
      mailer.putExtra(Intent.EXTRA_EMAIL,new String[]{inAddress});
      mailer.putExtra(Intent.EXTRA_SUBJECT, inSubject);
      mailer.putExtra(Intent.EXTRA_TEXT, inBody);

      mailer.setType("message/rfc822");

      // A failure to start the mail app sends nativeEmailClosed, so native is not left waiting.
      GetMainActivity().startActivityForResult(mailer, PreciousUiActivity.REQUEST_EMAIL);
    }
    catch (Exception e)
    {
      // Inform native that there is something wrong with the email app, no chooser, no email client
      nativeEmailClosed();

      Object[] someLogContent = { "RequestEmail fail: " + e.getMessage() + "\n" };
      PreciousLog.Log( logTag, LoggingLevel.ERROR, someLogContent );
    }
  }


  /**
   * Called from native to set default device orientation.
   */
  static public void SetDefaultOrientation(String orientation)
  {
    if (GetMainActivity() != null)
      GetMainActivity().setDefaultOrientation(orientation);
  }

  /**
   * Called from native to set supported device orientations.
   */
  static public void SetOrientations(String orientations)
  {
    if (GetMainActivity() != null)
      GetMainActivity().setOrientationsSupported(orientations);
  }

  /**
   * Makes a call to the given phone number.
   */
  static public void makePhoneCall(String phoneNumber)
  {
    try
    {
      Intent intent = new Intent(Intent.ACTION_CALL);

      // Set the data for the intent as the phone number.
      intent.setData( Uri.parse("tel:" + phoneNumber) );

      PreciousUiActivity.GetUiActivity().startActivity( intent );
    }
    catch (Exception e)
    {
      // Tells native the request ended, the same way as the email path.
      nativeEmailClosed();
      Object[] someLogContent = { "makePhoneCall fail: " + e.getMessage() + "\n" };
      PreciousLog.Log( logTag, LoggingLevel.ERROR, someLogContent );
    }
  }

  /**
   * Handles request to open the device settings from native
   */
  static public void OpenSettings()
  {
    Object[] someLogContent = { "OpenSettings" };
    PreciousLog.Log( logTag, LoggingLevel.INFO, someLogContent );
    PreciousUiActivity.GetUiActivity().startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
  }

  /**
   * Handles request to share the app from native
   */
  static public void ShareExternally(String appString, String URLString) {

    Object[] someLogContent = { "ShareExternally: " + appString + " : " + URLString};
    PreciousLog.Log(logTag, LoggingLevel.INFO, someLogContent);

    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
    sharingIntent.setType("text/plain");

    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, URLString);
    sharingIntent.putExtra(Intent.EXTRA_TEXT, appString);

    // currentActivity has to be set by onCreate before this is called.
    Resources resources = currentActivity.getResources();
    GetMainActivity().startActivity(Intent.createChooser(sharingIntent, resources.getString( R.string.share_app )));
  }

  /**
   * Handles request to open an URL
   */
  static public void OpenURLExternally(byte[] urlBytes)
  {
    try
    {
      String urlString = StringFromBytes(urlBytes);
      Uri webpage = Uri.parse(urlString);
      Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
      PreciousUiActivity.GetUiActivity().startActivity( intent );
    }
    catch (Exception e)
    {
      Object[] someLogContent = { "openURLExternally fail: " + e.getMessage() + "\n" };
      PreciousLog.Log(logTag, LoggingLevel.ERROR, someLogContent);
    }
  }

  // iOS compatibility mappings

  /**
   * Returns the secure identifier for this Android device, if available.
   */
  static public String GetAppId()
  {
    return Settings.Secure.getString(appContext .getContentResolver(),
            Settings.Secure.ANDROID_ID);
  }

  /**
   * Returns the last segment of the application's package name.
   */
  static public String GetAppName()
  {
    String appPkgName = ".FixMe";
    try
    {
      appPkgName = appContext.getPackageName();
    }
    catch (Exception e)
    {
      Object[] someLogContent = { "GetAppName fail: " + e.getMessage() + "\n" };
      PreciousLog.Log( logTag, LoggingLevel.ERROR, someLogContent );
    }
    // Gives the text after the last dot, e.g. "com.a.b" gives "b"; a name with no dot is returned
    // unchanged.
    return appPkgName.substring(appPkgName.lastIndexOf('.') + 1);
  }

  /**
   * Returns the main activity which is running the app.
   */
  static public PreciousUiActivity GetMainActivity()
  {
    return PreciousUiActivity.GetUiActivity();
  }

  /**
   * Returns the device NAME
   * @return The model of the device.
   */
  static public String GetModelName()
  {
    return Build.MODEL;
  }

  /**
   * Returns the software version this device is running.
   * @return A string like '4.1.1'
   */
  static public String SoftwareCheck()
  {
    return Build.VERSION.RELEASE;
  }

  /**
   * Returns the SDK level this device is running.
   * @return The SDK version number
   */
  static public int HardwareCheck()
  {
    return Build.VERSION.SDK_INT;
  }

  /**
   * Returns the available network state to this device.
   */
  static public boolean NetworkReachability()
  {
    boolean connected = false;

    try
    {
      ConnectivityManager conMan = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = conMan.getActiveNetworkInfo();

      // Test for connection
      if (info != null && info.isConnectedOrConnecting())
      {
        connected = true;
      }
    }
    catch (ParseException e)
    {
      Object[] someLogContent = { "NetworkReachability fail: " + e.getMessage() };
      PreciousLog.Log( logTag, LoggingLevel.ERROR, someLogContent );
    }

    return connected;
  }

  /**
   * Periodically checks whether the given host is reachable and reports the result to native
   * @param host
   */
  static public void NetworkReachabilityHost(String host, int port)
  {
    try
    {
      // The task posts each check to the main thread through the handler
      HostPingTask hostAvailabilityPingTask = new HostPingTask(PreciousUiActivity.getMainHandler(), host, port);

      // Runs at once and then every 1000 ms, until the timer is cancelled in onStop.
      hostTimer.schedule(hostAvailabilityPingTask, 0L, 1000L);
    }
    catch (Exception e)
    {
      Object[] someLogContent = { "NetworkReachabilityHost fail: " + e.getMessage() };
      PreciousLog.Log( logTag, LoggingLevel.ERROR, someLogContent );
    }

  }

  /**
   * Returns whether the mobile network is connected.
   */
  static public boolean NetworkReachabilityMobile()
  {
    boolean connected;

    try
    {
      ConnectivityManager conMan = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      connected = info != null && info.isConnected();
    }
    catch (ParseException e)
    {
      Object[] someLogContent = { "NetworkReachability fail: " + e.getMessage() };
      PreciousLog.Log( logTag, LoggingLevel.ERROR, someLogContent );
      connected = false;
    }

    return connected;
  }

  /**
   * Returns whether the wifi network is connected.
   */
  static public boolean NetworkReachabilityWifi()
  {
    boolean connected;

    try
    {
      ConnectivityManager conMan = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      connected = info != null && info.isConnected();
    }
    catch (ParseException e)
    {
      Object[] someLogContent = { "NetworkReachability fail: " + e.getMessage() };
      PreciousLog.Log( logTag, LoggingLevel.ERROR, someLogContent );
      connected = false;
    }

    return connected;
  }


  /**
   * Generates a UUID
   * @return A string of our universally unique indentifier.
   */
  static public String GenerateUUID(){

    String UUIDstring = null;

    try
    {
      UUIDstring = UUID.randomUUID().toString();
    }
    catch (Exception e)
    {
      Object[] someLogContent = { e.getMessage() + "\n" };
      PreciousLog.Log(logTag, LoggingLevel.ERROR, someLogContent);
      e.printStackTrace();
    }
    // Null only if generation failed.
    return UUIDstring;
  }



  // Encryption functions
  /**
   * This function is calling Crypto to encrypt our String
   * @return Our encrypted String
   */
  static public String JavaEncrypt( String key, String toBeEncrypted )
  {
    String encrypted = null;
    try
    {
      Crypto crypto = new Crypto( toBeEncrypted );
      encrypted = crypto.encrypt( key );
    }
    catch (Exception e)
    {
      Object[] someLogContent = { e.getMessage() + "\n" };
      PreciousLog.Log(logTag, LoggingLevel.ERROR, someLogContent);
      e.printStackTrace();
    }
    // Null on any failure, and the error is logged.
    return encrypted;
  }

  /**
   * This function is calling Crypto to decrypt our String
   * @return Our decrypted String
   */
  static public String JavaDecrypt( String key, String toBeDecrypted )
  {
    String decrypted = null;
    try
    {
      Crypto crypto = new Crypto( toBeDecrypted );
      decrypted = crypto.decrypt( key );
    }
    catch (Exception e)
    {
      Object[] someLogContent = { e.getMessage() + "\n" };
      PreciousLog.Log(logTag, LoggingLevel.ERROR, someLogContent);
      e.printStackTrace();
    }
    return decrypted;
  }

  /**
   * This function is calling Crypto to hash our String to SHA256
   * @return Our hashed String
   */
  static public String JavaSHA256( String key )
  {
    String returnVal = null;
    try
    {
      returnVal = Crypto.toHex(Crypto.getHash( key ));
    }
    catch ( Exception e )
    {
      Object[] someLogContent = { e.getMessage() + "\n" };
      PreciousLog.Log(logTag, LoggingLevel.ERROR, someLogContent);
      e.printStackTrace();
    }
    return returnVal;
  }

//-----------------------------------------------------------------------------------------------------------------//

  // Local notifications

  public void GetActiveNotifications()
  {
    Object[] from = {"GetActiveNotifications"};
    PreciousLog.Log( logTag, LoggingLevel.INFO, from );
  }

  public void ScheduleNewNotification( String aTitle, String aText )
  {
    Object[] from = {"ScheduleNewNotification"};
    PreciousLog.Log( logTag, LoggingLevel.INFO, from );

    PackageManager packageManager = appContext.getPackageManager();

    try
    {
      ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appContext.getPackageName(), 0);

      NotificationCompat.Builder androidBuilder = new NotificationCompat.Builder( appContext )
            .setSmallIcon(applicationInfo.icon)
            .setContentTitle( aTitle )
            .setContentText( aText );

      Intent notifyingIntent = new Intent(appContext, PreciousUiActivity.class);
      androidBuilder.setContentIntent( PendingIntent.getActivity(appContext, 0, notifyingIntent, PendingIntent.FLAG_UPDATE_CURRENT) );

      NotificationManager androidNotificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
      // Always uses id 1, so a new notification replaces the last one, and UnscheduleNotification
      // cancels that same id.
      androidNotificationManager.notify( 1, androidBuilder.build() );
    }
    catch (Exception e)
    {
      Object[] fromException = {"ScheduleNewNotification"};
      PreciousLog.Log( logTag, LoggingLevel.ERROR, fromException );
    }
  }

  public void UnscheduleAllLocalNotifications()
  {
    Object[] from = {"UnscheduleAllLocalNotifications"};
    PreciousLog.Log( logTag, LoggingLevel.INFO, from );

    ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
  }

  public void UnscheduleNotification()
  {
    Object[] from = {"UnscheduleNotification"};
    PreciousLog.Log( logTag, LoggingLevel.INFO, from );

    NotificationManager androidNotificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    // Only id 1 is cancelled, which is the only id ScheduleNewNotification uses.
    androidNotificationManager.cancel( 1 );
  }

}
