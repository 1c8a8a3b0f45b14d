package com.zenlelor.nusdk.alertwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlelor.nusdk.core.Config;
import com.zenlelor.nusdk.core.NuCore;
import com.zenlelor.util.JSONMessagePayload;
import com.zenlelor.util.LocalizedString.LocalizedStringManager;
import com.zenlelor.util.Utils;
import com.zenlelor.util.log.UtilLog;
import com.zenlelor.util.net.WebConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Show an alert window.
 * <p/>
 * The Alert Module is capable of receiving one or more alerts from the server and display them to the user in sequence.
 * When the last item in the list is displayed, the alert will disappear.
 * Calling getAlerts() again cancels the alerts currently being processed.
 */
public class AlertWindow {

    // The handler of the activity
    private static Handler m_ActivityHandler = null;
    // The owner activity
    static Activity m_OwnerActivityContext = null;

    // If a loading indicator is shown while the alerts are fetched
    static boolean m_bShowLoadingBar = false;
    /**
     * Set by handleBackButton while the loading bar is up; ResponseThread.run reads it once the
     * response arrives, clears it and returns before any alert is shown.
     */
    private static boolean m_bStopGetAlertsFunction = false;
    //Slot for the MNG background alpha value
    static int m_nMNGBgAlpha = 150;
    /**
     * Stays -1 unless init receives a market; any other value is appended to the request as
     * "&marketID=".
     */
    private static int m_nMNGMarketID = -1;
    //field for AlertDialog's onDismiss listener
    static DialogInterface.OnDismissListener m_pDialogDismissListener = null;

    // handler to the In-Game Action Listener
    static AlertWindowListener inGameActionListener = null;

    /**
     * Created once by init and reused by every later alert; only its children and visibility
     * change between alerts.
     */
    static AlertLayout m_AlertModuleLayout = null; // Layout that holds the views
    /*--Holds the web view--*/
    static WebView m_WebView = null;

    /*--Skip Button--*/
    static AlertWindowButton m_SkipButton = null;

    /** For MNG View **/
    static NAWMngView m_pMNGView = null;

    /**
     * Position and size of the MNG view in percent of the screen, kept so getMNGLayoutParams can
     * rebuild the layout after a size change.
     */
    static float m_nMNGposX = 0;
    static float m_nMNGposY = 0;
    static float m_nMNGWidth = 0;
    static float m_nMNGHeight = 0;

    /*--Holds the response from the server--*/
    static WebConnection m_AlertResponseConn = null;

    /*--If the web content has finished loading--*/
    static boolean m_bIsLoaded = false;

    /*--If a new transaction is possible. Bool that is used to make sure that
       * the next transaction is not done while a previous one is not done
       */
    static boolean m_bAcceptAlert = true;

    /**
     * Indicates whether encryption is enabled or not
     */
    private static boolean m_bIsEncryptionEnabled = false;
    /**
     * Bumped in the ResponseThread constructor, which runs before setName, so the first thread is
     * named "...-ResponseThread-1".
     */
    private static int m_iResponseThreadCounter = 0;
    private static int m_iAlertTimerThreadCounter = 0;
    /**
     * At most one timer is current at a time; parseResponseJSON drops any earlier one before it
     * may start a new one.
     */
    private static volatile Thread m_pAlertTimerThread = null;

    /*--If the user requested to go to the next advertisement in the list*/
    static boolean bGotoNextAlert = false;

    /*--If the user added a new getAlerts call. Make sure the alert are NOT shown*/
    static boolean bCancel = false;
    /**
     * Set by stopAll; the alert loop in ResponseThread.run clears it and breaks out after the
     * current alert is released.
     */
    private static boolean bShuttingDown = false;
    /**
     * Only one response thread is tracked; getAlerts cancels this one before it starts another.
     */
    private static ResponseThread crtResponseThread = null;
    private static boolean m_bAlertVisible = false;
    /** The loading bar **/
    static ProgressBar m_pProgressBar = null;
    private static boolean m_bIsNook = false;
    private static boolean m_bShowPleaseWait = false;
    static TextView m_pNowLoading = null;

    /**
     * Not read anywhere in this class.
     */
    static int tickCount = 0;
    static boolean pauseRotate = false;

    /**
     * Links with this prefix are opened outside the web view, with the prefix removed.
     */
    static final private String ALERT_POPUP_KEY = "popup://";
    static final private String ALERT_VCAST_KEY = "vzw:";
    static final private String ALERT_MARKET_KEY = "market:";
    /**
     * Matched case-insensitively against the alert url; the text after it and three more
     * characters goes to the in-game action listener.
     */
    static final private String ALERT_IGA_KEY = "iga";
    static final private String ALERT_XPOS_KEY = "pos_x";
    static final private String ALERT_YPOS_KEY = "pos_y";
    static final private String ALERT_WIDTH_KEY = "width";
    static final private String ALERT_HEIGHT_KEY = "height";

    static final private String ALERT_BODY_KEY = "body";
    static final private String ALERT_URL_KEY = "url";
    static final private String ALERT_TITLE_KEY = "title";
    static final private String ALERT_TYPE_KEY = "type";
    static final private String ALERT_TIMEOUT_KEY = "timeout";
    static final private String ALERT_BG_COLOR_KEY = "backgroundcolor";
    static final private String ALERT_BUTTON_CLOSE_NORMAL_KEY = "button_close_normal";
    static final private String ALERT_BUTTON_CLOSE_DOWN_KEY = "button_close_down";
    static final private String ALERT_BUTTONS_KEY = "buttons";
    static final private String ALERT_MDL_BUT_LABEL_KEY = "label";
    static final private String ALERT_MDL_BUT_TYPE_KEY = "type";

    /** MNF Alert Keys */
    static final private String ALERT_MNG_KEY = "mng_alert";

    static final private String ALERT_MNG_HEADER_URL = "mng_image_header";
    static final private String ALERT_MNG_HEADER_EXTRA_URL = "mng_image_header_extra";
    static final private String ALERT_MNG_BACKGROUND_URL = "mng_background";
    static final private String ALERT_MNG_ARRAY = "mng_array";
    static final private String ALERT_MNG_GAMES_TITLE_COLOR = "mng_games_title_color";
    static final private String ALERT_MNG_BG_TYPE = "mng_bg_flag";

    /** MNF Games Info Alert Keys */
    static final private String ALERT_MNG_GAME_TYPE = "mng_type";
    static final private String ALERT_MNG_GAME_IMAGE = "mng_image";
    static final private String ALERT_MNG_GAME_TEXT = "mng_text";
    static final private String ALERT_MNG_GAME_EXTRA = "mng_info";
    static final private String ALERT_MNG_GAME_NAME = "mng_game_name";

    /**
     * Values of the "type" field in an alert; any type other than AT_MODAL, AT_WEBVIEW_SKIP and
     * AT_MNG is shown as an in-game html alert.
     */
    static final public int AT_MODAL = 1;
    static final public int AT_WEBVIEW_SKIP = 2;
    static final public int AT_WEBVIEW = 3;
    static final public int AT_MNG = 6;

    /**
     * Values of a modal button's "type" field; they pick which of the three dialog slots the label
     * fills.
     */
    static final private int AT_BUT_POSITIVE = 1;
    static final private int AT_BUT_NEGATIVE = 2;
    static final private int AT_BUT_NEUTRAL = 3;


    /**
     * This method returns a bitmap from the given url
     *
     * @param url The url of the bitmap to be returned
     * @return Returns null, if something went wrong,
     * otherwise the bitmap is returned
     */
    static Bitmap getBitmapFromWeb(String url) {
        // Blocking network read, so callers must be off the UI thread; parseResponseJSON calls it
        // from ResponseThread.
        Bitmap bitmap = null;
        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();

            // Connect and read each time out after 30 s, so a slow image can hold the alert loop
            // up to about a minute.
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setInstanceFollowRedirects(true);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A stream that is not a decodable image gives null, the same result as a network
            // failure.
            bitmap = BitmapFactory.decodeStream(conn.getInputStream(), null, options);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ImageLoader", "The url is: " + url);
        }

        return bitmap;
    }

    /**
     * Faster way to share the state with other Alerts classes
     *
     * @return true if the alertView is visible, false otherwise.
     */
    public static boolean isAlertVisible() {
        return m_bAlertVisible;
    }

    /**
     * Hide the MNG View
     */
    public static void hideMngView() {
        // The view work runs later on the UI thread, while bGotoNextAlert below is set at once, so
        // the alert loop may move on before the MNG view is removed.
        m_ActivityHandler.post(new Runnable() {
            @Override
            public void run() {
                if (inGameActionListener != null)
                    inGameActionListener.onAlertVisibilityChanged(false);

                if (m_pMNGView != null) {
                    m_AlertModuleLayout.removeView(m_pMNGView);
                    m_pMNGView.clearCache();
                    m_pMNGView.shutDownThreads();
                }
                m_pMNGView = null;

                m_AlertModuleLayout.setVisibility(View.INVISIBLE);
                // Restores full opacity because startMNGAlert dims the shared background to
                // m_nMNGBgAlpha.
                m_AlertModuleLayout.getBackground().setAlpha(255);
                // startMNGAlert hides the web view; it is made visible again so later web alerts
                // can show.
                m_WebView.setVisibility(View.VISIBLE);
            }
        });

        // Releases the wait loop in ResponseThread.run so the next alert is parsed.
        bGotoNextAlert = true;
    }

    /**
     * Hide the View
     */
    static void hideView() {
        m_ActivityHandler.post(new Runnable() {
            @Override
            public void run() {
                m_AlertModuleLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Escape the HTML data and load it into the web view
     *
     * @param data the HTML data to be loaded
     */
    static void webViewLoadData(String data) {
        // loadData reads the text as a URL, so characters with URL meaning are percent-encoded;
        // for example "50% off?" becomes "50%25 off%3f".
        StringBuilder dataReplace = new StringBuilder(data.length());
        for (char c : data.toCharArray()) {
            // Each character is handled once, so the "%" added for another character is never
            // encoded a second time.
            switch (c) {
                case '\'':
                    dataReplace.append("%27");
                    break;
                case '%':
                    dataReplace.append("%25");
                    break;
                case '?':
                    dataReplace.append("%3f");
                    break;
                case '#':
                    dataReplace.append("%23");
                    break;
                default:
                    dataReplace.append(c);
            }
        }
        data = dataReplace.toString();

        m_WebView.loadData(data, "text/html", "utf-8");
    }

    /**
     * Setting the coordinates and size of the Alert
     *
     * @param mainView The MainView of the activity which holds the Alert
     * @param x        is the x coordinates of the Alert
     * @param y        is the y coordinates of the Alert
     * @param width    is the width of the Alert
     * @param height   is the height of the Alert
     * @param color    is the background color of the Alert
     * @param align    the layout rule added to the Alert's layout params
     */
    static void placeAlertModuleLayout(RelativeLayout mainView, float x, float y, float width, float height, int color, int align) {
        // The arguments are stored so AlertLayout.resetDim can place the alert again with the same
        // values after a size change.
        m_AlertModuleLayout.mainView = mainView;
        m_AlertModuleLayout.x = x;
        m_AlertModuleLayout.y = y;
        m_AlertModuleLayout.width = width;
        m_AlertModuleLayout.height = height;
        m_AlertModuleLayout.color = color;
        m_AlertModuleLayout.align = align;
        m_AlertModuleLayout.setBackgroundColor(color);

        DisplayMetrics displayMetr = new DisplayMetrics();
        m_OwnerActivityContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetr);

        float tempX = x;
        float tempY = y;
        float tempWidth = width;
        float tempHeight = height;

        // Inputs are percentages of the screen; for example x = 10 on a 1080 px wide display gives
        // a 108 px left margin and width = 50 gives 540 px.
        tempX /= 100;
        tempY /= 100;
        tempWidth /= 100;
        tempHeight /= 100;

        // Despite its name this value is used as the left margin.
        int marginRight = (int) (tempX * displayMetr.widthPixels);
        int marginTop = (int) (tempY * displayMetr.heightPixels);
        width = (int) (tempWidth * displayMetr.widthPixels);
        height = (int) (tempHeight * displayMetr.heightPixels);

        RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams((int) width, (int) height);
        // Callers pass 0, which is the RelativeLayout rule id for LEFT_OF.
        pParams.addRule(align);

        pParams.setMargins(marginRight, marginTop, 0, 0);

        // Removing first lets the same layout be placed again in the same or another parent;
        // adding a view that still has a parent throws.
        mainView.removeView(m_AlertModuleLayout);
        mainView.addView(m_AlertModuleLayout, pParams);

        // let's try forcing the layout
        mainView.forceLayout();
        // Measures with the raw pixel sizes as specs, forcing a layout pass before the alert is
        // shown.
        mainView.measure((int) width, (int) height);

        // Show the AplertView
        m_AlertModuleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Resetting the coordinates and size of the old Alert
     */
    public static void resetAlertViewDimensions() {
        // Only a visible alert is placed again; a hidden one keeps its old layout until the next
        // alert places it.
        if (AlertWindow.m_AlertModuleLayout != null &&
                AlertWindow.m_AlertModuleLayout.getVisibility() == View.VISIBLE)
            AlertWindow.m_AlertModuleLayout.resetDim();
    }

    /**
     * Shows one alert from the server list; runs on ResponseThread, so every view change it starts
     * is posted to the UI thread.
     */
    private static void parseResponseJSON(RelativeLayout parent, float x, float y, ModalAlertClickHandler clickHandler, JSONObject jsonObject) {
        // Set this alert visible
        m_bAlertVisible = true;
        // a timer still running from an earlier alert is dropped; it ends
        // without acting once it is no longer the current timer
        m_pAlertTimerThread = null;

        UtilLog.d("NAW_DEBUG", "parseResponseJSON");
        JSONMessagePayload payload = new JSONMessagePayload(jsonObject);
        UtilLog.d("NAW_DEBUG", "finished parseResponseJSON");

        int type = payload.getPayloadIntValue(ALERT_TYPE_KEY);


        // An MNG alert carries its own JSON object as a string under "mng_alert"; if that string
        // does not parse, nothing is shown and the loop waits on bGotoNextAlert.
        if (type == AT_MNG) {
            String strMNGAlert = payload.getPayloadStringValue(ALERT_MNG_KEY);

            JSONObject mngPayloadArray = null;

            try {
                mngPayloadArray = new JSONObject(strMNGAlert);
            } catch (Exception ex) {
            }

            if (mngPayloadArray == null)
                return;


            float r_x = 0;
            float r_y = 0;
            float r_width = payload.getPayloadFloatValue(ALERT_WIDTH_KEY);
            float r_height = payload.getPayloadFloatValue(ALERT_HEIGHT_KEY);

            // A width of 0 or less means full screen: 100 x 100 at 0,0; position is read from the
            // server only when a width is given.
            if (r_width <= 0) {
                r_width = 100;
                r_height = 100;

            } else {
                r_x = payload.getPayloadFloatValue(ALERT_XPOS_KEY);
                r_y = payload.getPayloadFloatValue(ALERT_YPOS_KEY);
            }


            JSONMessagePayload payloadMNG = new JSONMessagePayload(mngPayloadArray);

            String strHeaderURL = payloadMNG.getPayloadStringValue(ALERT_MNG_HEADER_URL);
            String strHeaderExtraURL = payloadMNG.getPayloadStringValue(ALERT_MNG_HEADER_EXTRA_URL);
            UtilLog.d("parseResponseJSON - ", "strHeaderExtraURL = " + strHeaderExtraURL);
            String strBackgroundURL = payloadMNG.getPayloadStringValue(ALERT_MNG_BACKGROUND_URL);
            // Throws NumberFormatException when the flag is missing or not a number; the exception
            // ends the alert loop in ResponseThread.run.
            Integer bgType = Integer.valueOf(payloadMNG.getPayloadStringValue(ALERT_MNG_BG_TYPE));

            Integer colorTitle = 0;
            try {
                // The title color is read as hex, for example "FF0000" gives 16711680; a missing
                // or bad value leaves 0.
                colorTitle = Integer.parseInt(payloadMNG.getPayloadStringValue(ALERT_MNG_GAMES_TITLE_COLOR), 16);
            } catch (Exception ex) {
            }

            String papaya = payloadMNG.getPayloadStringValue(ALERT_MNG_ARRAY);

            JSONArray gamesArray = null;
            try {
                gamesArray = new JSONArray(papaya);
            } catch (Exception e) {
            }

            String[] strImage;
            String[] strText;
            String[] strexTra;
            String[] strGameName;
            Integer[] typeArray;


            // An empty or unreadable game list shows nothing; bGotoNextAlert lets the loop move
            // straight to the next alert.
            if (gamesArray == null || gamesArray.length() == 0) {
                if (inGameActionListener != null)
                    inGameActionListener.onAlertVisibilityChanged(false);

                bGotoNextAlert = true;
            } else {

                typeArray = new Integer[gamesArray.length()];
                strGameName = new String[gamesArray.length()];
                strImage = new String[gamesArray.length()];
                strText = new String[gamesArray.length()];
                strexTra = new String[gamesArray.length()];
                // A missing field stops filling at that game, leaving it and all later entries
                // null in the arrays.
                try {
                    for (int i = 0; i < gamesArray.length(); i++) {

                        typeArray[i] = Integer.valueOf(gamesArray.getJSONObject(i).getString(ALERT_MNG_GAME_TYPE));
                        strImage[i] = gamesArray.getJSONObject(i).getString(ALERT_MNG_GAME_IMAGE);
                        strText[i] = gamesArray.getJSONObject(i).getString(ALERT_MNG_GAME_TEXT);
                        strexTra[i] = gamesArray.getJSONObject(i).getString(ALERT_MNG_GAME_EXTRA);
                        strGameName[i] = gamesArray.getJSONObject(i).getString(ALERT_MNG_GAME_NAME);

                    }
                } catch (Exception e) {
                }


                startMNGAlert(parent, strHeaderURL, strHeaderExtraURL, strBackgroundURL, bgType, colorTitle,
                        typeArray, strGameName, strImage, strText, strexTra, r_x, r_y, r_width, r_height, 0);
            }
        } else {


            String r_body = payload.getPayloadStringValue(ALERT_BODY_KEY);
            String r_url = payload.getPayloadStringValue(ALERT_URL_KEY);
            String r_title = payload.getPayloadStringValue(ALERT_TITLE_KEY);
            int r_timeout = payload.getPayloadIntValue(ALERT_TIMEOUT_KEY);
            int r_bgcolor = payload.getPayloadColorValue(ALERT_BG_COLOR_KEY);
            // Caller position wins when it lies in (0, 100]; 0 or anything out of range falls back
            // to the server value.
            float r_x = x;
            float r_y = y;
            float r_width = payload.getPayloadFloatValue(ALERT_WIDTH_KEY);
            float r_height = payload.getPayloadFloatValue(ALERT_HEIGHT_KEY);

            if (r_x > 0 && r_x <= 100) {
            } else {
                r_x = payload.getPayloadFloatValue(ALERT_XPOS_KEY);
            }

            if (r_y > 0 && r_y <= 100) {
            } else {
                r_y = payload.getPayloadFloatValue(ALERT_YPOS_KEY);
            }

            // Width is clamped so the alert ends inside the screen; for example x = 20 with width
            // 90 becomes 80.
            if (r_width > 0 && r_width <= 100 - r_x) {
            } else {
                r_width = (100 - r_x);
            }

            // Height may be 0 here, while width 0 is replaced by the remaining space.
            if (r_height >= 0 && r_height <= 100 - r_y) {
            } else {
                r_height = (100 - r_y);
            }

            // Server close-button images from the previous alert are dropped so the default asset
            // is used when this alert gives none.
            m_SkipButton.m_normalBMP = null;
            m_SkipButton.m_pressedBMP = null;
            Bitmap bmp;
            String szBtn = payload.getPayloadStringValue(ALERT_BUTTON_CLOSE_NORMAL_KEY);

            if (szBtn != null) {
                // Fetched on this worker thread before any view work is posted.
                bmp = getBitmapFromWeb(szBtn);
                if (bmp != null) {
                    m_SkipButton.m_normalBMP = new BitmapDrawable(bmp);
                }
            }

            szBtn = payload.getPayloadStringValue(ALERT_BUTTON_CLOSE_DOWN_KEY);

            if (szBtn != null) {
                bmp = getBitmapFromWeb(szBtn);
                if (bmp != null) {
                    m_SkipButton.m_pressedBMP = new BitmapDrawable(bmp);
                }
            }

            UtilLog.d("NAW_DEBUG", "r_body " + r_body);
            UtilLog.d("NAW_DEBUG", "r_url " + r_url);
            UtilLog.d("NAW_DEBUG", "r_title " + r_title);
            UtilLog.d("NAW_DEBUG", "r_type " + type);
            UtilLog.d("NAW_DEBUG", "r_timeout " + r_timeout);
            UtilLog.d("NAW_DEBUG", "r_bgcolor " + r_bgcolor);
            UtilLog.d("NAW_DEBUG", "r_width " + r_width);
            UtilLog.d("NAW_DEBUG", "r_height " + r_height);
            UtilLog.d("NAW_DEBUG", "r_btnCloseNormal " + payload.getPayloadStringValue(ALERT_BUTTON_CLOSE_NORMAL_KEY));
            UtilLog.d("NAW_DEBUG", "r_btnCloseDown " + payload.getPayloadStringValue(ALERT_BUTTON_CLOSE_DOWN_KEY));

            // Look for the buttons
            JSONArray buttons = null;

            try {
                buttons = jsonObject.getJSONArray(ALERT_BUTTONS_KEY);
            } catch (JSONException e) {
            }

            // A modal type without a "buttons" array is shown as an in-game web alert instead.
            if (type == AT_MODAL && buttons != null) {
                UtilLog.d("NAW_DEBUG", "modal dialog");
                String posbutton = null;
                String negbutton = null;
                String neubutton = null;

                // Reads up to three buttons; a shorter array raises JSONException for the missing
                // ones, which is logged and skipped.
                for (int i = 0; i < 3; ++i) {
                    try {
                        String buttonLabel = buttons.getJSONObject(i).getString(ALERT_MDL_BUT_LABEL_KEY);
                        int buttonType = buttons.getJSONObject(i).getInt(ALERT_MDL_BUT_TYPE_KEY);
                        UtilLog.d("NAW_DEBUG", "Button label: " + buttonLabel);
                        UtilLog.d("NAW_DEBUG", "Button type: " + buttonType);

                        // Two buttons of the same type leave the label of the later one; unknown
                        // types are ignored.
                        switch (buttonType) {
                            case AT_BUT_POSITIVE:
                                posbutton = buttonLabel;
                                break;
                            case AT_BUT_NEGATIVE:
                                negbutton = buttonLabel;
                                break;
                            case AT_BUT_NEUTRAL:
                                neubutton = buttonLabel;
                                break;
                        }
                    } catch (JSONException e) {
                        UtilLog.d("NAW_DEBUG", "JSONException at modal dialog");
                    }
                }
                // Without a caller handler, every button only dismisses the dialog, and the
                // dismiss listener still moves to the next alert.
                if (clickHandler == null) {
                    clickHandler = new ModalAlertClickHandler() {
                        @Override
                        public void onModalPositive(DialogInterface dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onModalNeutral(DialogInterface dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onModalNegative(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    };
                }

                //Starting a modal dialog
                startModalAlert(r_title, clickHandler, r_body, r_url, posbutton, negbutton, neubutton);
            } else {
                if (m_pAlertTimerThread == null || !m_pAlertTimerThread.isAlive()) {
                    // Timeout is in seconds on the wire and milliseconds for the thread, for
                    // example 5 becomes 5000.
                    if (r_timeout > 0) {
                        m_pAlertTimerThread = new AlertTimerThread(r_timeout * 1000);
                        m_pAlertTimerThread.setName("AlertModule-AlertTimerThread-" + m_iAlertTimerThreadCounter);
                        m_pAlertTimerThread.start();
                    }
                    // Skip-type alerts get the skip button view; all other types the in-game view.
                    if (type == AT_WEBVIEW_SKIP) {
                        startCustomAlert(parent, r_body, r_url, r_x, r_y, r_width, r_height, r_bgcolor);
                    } else {
                        startIngameAlert(parent, r_body, r_url, r_x, r_y, r_width, r_height, r_bgcolor);
                    }
                }
            }
        }
    }

    /**
     * Init the module
     *
     * @param OwnerActivity  is the parent activity the module is called from.
     * @param bStartWithAdds if false, the display density of the module's context is set to 1
     * @param sGameName      unused
     * @param sVersion       unused
     */
    public static void init(Activity OwnerActivity, boolean bStartWithAdds, String sGameName, String sVersion) {
        // The game name and version are not used.
        init(OwnerActivity, bStartWithAdds);
    }

    /**
     * Init the module
     *
     * @param OwnerActivity  is the parent activity the module is called from.
     * @param bStartWithAdds if false, the display density of the module's context is set to 1
     */
    public static void init(Activity OwnerActivity, boolean bStartWithAdds) {
        init(OwnerActivity, bStartWithAdds, (Config.eMarket) null);
    }

    /**
     * Init the module
     *
     * @param OwnerActivity  is the parent activity the module is called from.
     * @param bStartWithAdds if false, the display density of the module's context is set to 1
     * @param eMarket        the market whose id is sent with the alert requests
     */
    public static void init(Activity OwnerActivity, boolean bStartWithAdds, Config.eMarket eMarket) {
        if (eMarket != null)
            m_nMNGMarketID = eMarket.getId();

        // A null activity is only reported; init still goes on with it.
        if (OwnerActivity == null)
            NuCore.notifyErrorListener(new AlertWindowErrors.Initialize("AlertWindow.init: Passed Activity is null."));

        m_OwnerActivityContext = OwnerActivity;
        if (m_AlertResponseConn == null) {
            // Handler() binds to the looper of the calling thread, so init must run on the UI
            // thread for all later posts to reach the views.
            m_ActivityHandler = new Handler();
            m_bIsLoaded = false;
            m_AlertResponseConn = new WebConnection();
        }
        if (m_AlertModuleLayout == null) {
            m_AlertModuleLayout = new AlertLayout(m_OwnerActivityContext);
            m_AlertModuleLayout.setVisibility(View.INVISIBLE);

            if (!bStartWithAdds) {
                // Changes the density of the shared resource metrics of this context, which
                // affects every view that reads them.
                m_AlertModuleLayout.getContext().getResources().getDisplayMetrics().density = 1;
            }

            m_WebView = new WebView(m_OwnerActivityContext) {
                @Override
                public boolean onTouchEvent(MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_UP:
                            // Gives focus to the web view on touch so its input fields can take
                            // the keyboard.
                            requestFocusFromTouch();
                            break;
                    }
                    return super.onTouchEvent(motionEvent);
                }

                @Override
                public boolean onKeyUp(int keyCode, KeyEvent e) {
                    // Back hides the alert and moves to the next one; every key is consumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        m_WebView.clearView();
                        m_WebView.setVisibility(View.INVISIBLE);
                        m_SkipButton.CanDraw(false);
                        hideView();
                        bGotoNextAlert = true;
                    }

                    return true;
                }

                @Override
                public boolean onCheckIsTextEditor() {
                    return super.onCheckIsTextEditor();
                }
            };

            m_WebView.setWebViewClient(new AlertWebViewClient());
            m_WebView.setHorizontalScrollBarEnabled(false);
            m_WebView.setHorizontalScrollbarOverlay(false);
            m_WebView.setVerticalScrollBarEnabled(false);
            m_WebView.setVerticalScrollbarOverlay(false);
            // 0 lets the web view choose the default scale.
            m_WebView.setInitialScale(0);
            m_WebView.getSettings().setJavaScriptEnabled(true);
            m_WebView.getSettings().setBuiltInZoomControls(true);
            m_WebView.getSettings().setSupportZoom(true);
            m_WebView.getSettings().setLightTouchEnabled(true);
            m_WebView.getSettings().setLoadWithOverviewMode(true);
            m_WebView.getSettings().setUseWideViewPort(false);

            m_WebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        //Disable all the controls to the webviews
                        m_WebView.clearView();
                        m_WebView.setVisibility(View.INVISIBLE);
                        m_SkipButton.CanDraw(false);

                        hideView();
                        bGotoNextAlert = true;
                    }

                    return true;
                }
            });

            /*--Skip Button--*/
            m_SkipButton = new AlertWindowButton(m_OwnerActivityContext);

            // Id and tag 0 are set directly on the skip button.
            m_SkipButton.setId(0);
            m_SkipButton.setTag(0);
            m_SkipButton.setOnClickListener(new SkipButtonListener());

            RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT);

            skipParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            m_AlertModuleLayout.addView(m_WebView, webParams);
            m_AlertModuleLayout.addView(m_SkipButton, skipParams);

            // Nook devices always get the text label instead of the progress bar, whatever
            // ShowPleaseWait set.
            m_bIsNook = Build.MODEL.toLowerCase().contains("nook");
            if (m_bIsNook || m_bShowPleaseWait) {
                m_pNowLoading = new TextView(m_OwnerActivityContext);
                // Doubles the default text size; getTextSize is in pixels, so the result is also
                // read as pixels here.
                m_pNowLoading.setTextSize(m_pNowLoading.getTextSize() * 2);
                m_pNowLoading.setText("Loading... \nPlease wait.");

                RelativeLayout.LayoutParams prParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                prParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                m_AlertModuleLayout.addView(m_pNowLoading, prParams);
                m_pNowLoading.setVisibility(View.INVISIBLE);
            } else {
                RelativeLayout.LayoutParams prParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                prParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                m_pProgressBar = new ProgressBar(m_OwnerActivityContext);

                m_AlertModuleLayout.addView(m_pProgressBar, prParams);
                m_pProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Changing a new  owner Activity.
     *
     * @param OwnerActivity A new owner Activity.
     */
    public static void changeOwner(Activity OwnerActivity) {
        m_OwnerActivityContext = OwnerActivity;
    }

    /**
     * Enables encryption of messages transmitted between the client and the server(s).
     * The key is padded with '0' or truncated to 16 characters. All handling with encryption is done internally.
     * See {@link AlertWindow#disableEncryption() disableEncryption} on disabling encryption of messages transmitted between the client and the server(s).
     *
     * @param key the key string to be used in encryption process.
     */
    public static void enableEncryption(String key) {
        // A null or empty key is only reported; the method goes on with it.
        if (key == null) {
            NuCore.notifyErrorListener(new AlertWindowErrors.InvalidParameter("AlertWindow.enableEncryption: Passed Key is null."));
        } else if (key.length() <= 0) {
            NuCore.notifyErrorListener(new AlertWindowErrors.InvalidParameter("AlertWindow.enableEncryption: Passed Key is empty."));
        }

        m_bIsEncryptionEnabled = true;

        // Set the exact key length - 16 characters
        int keyLength = 16;
        int realKeyLength = key.length();

        // The key is always 16 characters: "abc" becomes "abc0000000000000" and a 20 character key
        // keeps its first 16.
        if (realKeyLength < keyLength) {
            int keysDiff = keyLength - realKeyLength;

            for (int i = 0; i < keysDiff; i++) {
                key += "0";
            }
        } else if (realKeyLength > keyLength) {
            key = key.substring(0, keyLength);
        }

        // Before init there is no connection, so only the flag is stored and the key is not kept.
        if (m_AlertResponseConn != null) {
            m_AlertResponseConn.enableEncryption(m_bIsEncryptionEnabled);
            m_AlertResponseConn.setEncryptionKey(key);
        }
    }

    /**
     * Disables encryption of messages transmitted between the client and the server(s).
     * See {@link AlertWindow#enableEncryption(String key) enableEncryption} on enabling encryption of messages transmitted between the client and the server(s).
     */
    public static void disableEncryption() {
        m_bIsEncryptionEnabled = false;

        if (m_AlertResponseConn != null) {
            m_AlertResponseConn.enableEncryption(m_bIsEncryptionEnabled);
        }
    }

    /**
     * Get an Alert, if available
     *
     * @param ModuleLayout - the Layout that hosts the views of the module. It could be as well the Layout that the views were added before the
     *                     activity become visible.
     * @param clickHandler - the {@link ModalAlertClickHandler ModalAlertClickHandler} to use for callback
     * @param entrypoint   - the Entry Point ID.
     * @param x            - start position for the alert, in % of the owning view. Pass 0 to use the value from the Web Backend
     * @param y            - start position for the alert, in % of the owning view. Pass 0 to use the value from the Web Backend
     */
    public static void getAlerts(RelativeLayout ModuleLayout, ModalAlertClickHandler clickHandler, int entrypoint, float x, float y) {
        getAlerts(ModuleLayout, clickHandler, entrypoint, x, y, false);
    }

    /**
     * Get an Alert, if available
     *
     * @param ModuleLayout   - the Layout that hosts the views of the module. It could be as well the Layout that the views were added before the
     *                       activity become visible.
     * @param clickHandler   - the {@link ModalAlertClickHandler ModalAlertClickHandler} to use for callback
     * @param entrypoint     - the Entry Point ID.
     * @param x              - start position for the alert, in % of the owning view. Pass 0 to use the value from the Web Backend
     * @param y              - start position for the alert, in % of the owning view. Pass 0 to use the value from the Web Backend
     * @param showLoadingBar - if true, a circular laoding bar is shown while loading
     */
    public static void getAlerts(RelativeLayout ModuleLayout, ModalAlertClickHandler clickHandler, int entrypoint, float x, float y, boolean showLoadingBar) {
        // Cancels the running fetch; 65 ms matches the poll interval of the alert loop, so it
        // usually sees bCancel before the new thread starts.
        if (crtResponseThread != null && crtResponseThread.isAlive()) {
            crtResponseThread.cancel();
            //need to sleep.. so the current response thread shutsdown
            try {
                Thread.sleep(65);
            } catch (Exception e) {
            }
        }

        // A null layout is only reported; the thread is still started.
        if (ModuleLayout == null)
            NuCore.notifyErrorListener(new AlertWindowErrors.AlertError("AlertWindow.getAlerts: Passed Layout is null."));

        m_bShowLoadingBar = showLoadingBar;
        m_bStopGetAlertsFunction = false;
        crtResponseThread = new ResponseThread(x, y, entrypoint, ModuleLayout, clickHandler);
        crtResponseThread.setName("AlertModule-ResponseThread-" + m_iResponseThreadCounter);
        crtResponseThread.start();
    }

    /**
     * Tell the caller if we are already updating alerts
     *
     * @return true if this instance is already in the validation process and false if not
     */
    public static boolean isUpdating() {
        return (crtResponseThread != null && crtResponseThread.isAlive());
    }

    /**
     * Web alert with a skip button; the url either loads a page, forwards an in-game action, or is
     * replaced by the html body when null.
     */
    private static void startCustomAlert(final RelativeLayout ModuleLayout, final String body, final String url, final float x, final float y, final float width, final float height, final int color) {
        m_ActivityHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ModuleLayout == null)
                    NuCore.notifyErrorListener(new AlertWindowErrors.AlertError("AlertWindow.startCustomAlert: Layout is null."));

                m_SkipButton.setVisibility(View.VISIBLE);
                UtilLog.d("NAW_DEBUG", "body " + body);
                if (url == null) {
                    // With no url the alert layout is placed and the body is loaded into the web
                    // view.
                    placeAlertModuleLayout(ModuleLayout, x, y, width, height, color, 0);
                    webViewLoadData("<html>" + body + "</html>");
                } else if (url.toLowerCase().startsWith(ALERT_IGA_KEY.toLowerCase())) {
                    // An in-game action ends the alert run; no view is shown for it.
                    bCancel = true;

                    if (inGameActionListener != null) {
                        inGameActionListener.onInGameActionReceived(url.substring(ALERT_IGA_KEY.length() + 3));
                    } else {
                        NuCore.notifyErrorListener(new AlertWindowErrors.AlertError("AlertWindow.startCustomAlert: In game action recieved, but listener set."));
                    }
                } else {

                    placeAlertModuleLayout(ModuleLayout, x, y, width, height, color, 0);

                    // A fresh spinner is added over the page for every load and hidden at 100
                    // percent progress.
                    ProgressBar progressBar = new ProgressBar(m_WebView.getContext(), null, android.R.attr.progressBarStyle);
                    final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    progressBar.setVisibility(View.VISIBLE);

                    final RelativeLayout progressLayout = new RelativeLayout(m_WebView.getContext());
                    progressLayout.addView(progressBar, layoutParams);

                    // The layout was just created, so it never has a parent here.
                    ViewParent parent = progressLayout.getParent();
                    if (parent != null && parent instanceof RelativeLayout) {
                        ((RelativeLayout) parent).removeView(progressLayout);
                    }

                    RelativeLayout.LayoutParams wvlp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

                    m_WebView.addView(progressLayout, wvlp);

                    m_WebView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            if (newProgress == 100)
                                progressLayout.setVisibility(View.GONE);
                        }
                    });

                    m_WebView.clearView();
                    m_WebView.loadUrl(url);
                }
            }
        });
    }

    /**
     * Set the listener for the AlertWindow events (i.e. "iga://").
     *
     * @param listener The AlertWindowListener that handles AlertWindow events.
     */
    public static void setInGameActionListener(AlertWindowListener listener) {
        inGameActionListener = listener;
    }

    /**
     * Show a Modal Dialog
     *
     * @param title        - the title of the alert
     * @param clickHandler - the {@link ModalAlertClickHandler ModalAlertClickHandler} to use for callback
     * @param body         - the content of the alert
     * @param url          - unused
     * @param posbutton    - the label of the positive button
     * @param negbutton    - the label of the negative button
     * @param neubutton    - the label of the neutral button
     */
    private static void startModalAlert(final String title, final ModalAlertClickHandler clickHandler, final String body, final String url, final String posbutton, final String negbutton, final String neubutton) {
        m_ActivityHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (clickHandler == null)
                        NuCore.notifyErrorListener(new AlertWindowErrors.AlertError("AlertWindow.startModalAlert: ModalAlertClickHandler is null."));

                    if (inGameActionListener != null)
                        inGameActionListener.onAlertVisibilityChanged(true);

                    AlertDialog alert = new AlertDialog.Builder(m_OwnerActivityContext).create();
                    UtilLog.d("NAW_DEBUG", "Show modal alert dialog");

                    if (posbutton != null && !posbutton.equalsIgnoreCase(""))
                        alert.setButton(AlertDialog.BUTTON_POSITIVE, LocalizedStringManager.getLocalizedString(posbutton), clickHandler);
                    if (negbutton != null && !negbutton.equalsIgnoreCase(""))
                        alert.setButton(AlertDialog.BUTTON_NEGATIVE, LocalizedStringManager.getLocalizedString(negbutton), clickHandler);
                    if (neubutton != null && !neubutton.equalsIgnoreCase(""))
                        alert.setButton(AlertDialog.BUTTON_NEUTRAL, LocalizedStringManager.getLocalizedString(neubutton), clickHandler);

                    alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            UtilLog.d("test", "onDismiss ALERT WINDOW");
                            bGotoNextAlert = true;
                            // forward the dismiss to the public listener, if any
                            if (m_pDialogDismissListener != null)
                                m_pDialogDismissListener.onDismiss(dialog);
                        }
                    });

                    alert.setTitle(LocalizedStringManager.getLocalizedString(title));
                    alert.setMessage(LocalizedStringManager.getLocalizedString(body));
                    alert.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Start the MNF Alert
     * <br> mng_image_header - the header bitmap is shown at the top of the dialog
     * <br> mng_image_header_extra - the header extra bitmap
     * <br> mng_background - the background bitmap
     * <br> mng_array - the array with the game descriptions
     * <br>    -> mng_image - the game bitmap
     * <br>    -> mng_text - the game description
     * <br>    -> mng_info - the extra info of the game
     *
     * @param ModuleLayout       is the parent RelativeLayout the module is added to
     * @param strHeaderURL       - the url of the header bitmap
     * @param strHeaderExtraURL  - the url of the header extra bitmap
     * @param strBackgroundURL   - the url of the background bitmap
     * @param backgroundBlurType - the background type flag
     * @param colorTitle         - the color of the title
     * @param typeArray          - the types of the games
     * @param gameNameArray      - the game names
     * @param gameImageArray     - the urls of the images
     * @param gameTextArray      - the  text of the game description
     * @param gameExtraArray     - the extra info
     * @param x                  -  the x position of the view
     * @param y                  -  the y position of the view
     * @param width              -  the width of the view
     * @param height             -  the height of the view
     * @param bgAlpha            -  unused
     */
    private static void startMNGAlert(final RelativeLayout ModuleLayout, final String strHeaderURL, final String strHeaderExtraURL, final String strBackgroundURL,
                                      final int backgroundBlurType, final Integer colorTitle, final Integer[] typeArray, final String[] gameNameArray, final String[] gameImageArray, final String[] gameTextArray, final String[] gameExtraArray, final float x,
                                      final float y, final float width, final float height, final int bgAlpha) {
        m_ActivityHandler.post(new Runnable() {
            @Override
            public void run() {

                // MNG alerts always cover the full screen with a black backdrop; the MNG view
                // itself is then placed at x, y, width, height inside it.
                placeAlertModuleLayout(ModuleLayout, 0, 0, 100, 100, Color.BLACK, 0);

                if (m_pNowLoading != null)
                    m_pNowLoading.setVisibility(View.INVISIBLE);
                if (m_pProgressBar != null)
                    m_pProgressBar.setVisibility(View.INVISIBLE);

                m_SkipButton.setVisibility(View.INVISIBLE);
                m_WebView.setVisibility(View.INVISIBLE);

                // Any previous MNG view is removed first so only one is ever attached.
                if (m_pMNGView != null) {
                    m_AlertModuleLayout.removeView(m_pMNGView);
                    m_pMNGView.clearCache();
                    m_pMNGView = null;
                }

                m_pMNGView = new NAWMngView(m_OwnerActivityContext, strHeaderURL, strHeaderExtraURL, strBackgroundURL,
                        colorTitle, typeArray, gameNameArray, gameImageArray, gameTextArray, gameExtraArray, backgroundBlurType, width, height);
                m_nMNGposX = x;
                m_nMNGposY = y;
                m_nMNGWidth = width;
                m_nMNGHeight = height;

                RelativeLayout.LayoutParams lp = getMNGLayoutParams();

                // Dims the black backdrop; hideMngView restores it to 255.
                m_AlertModuleLayout.getBackground().setAlpha(m_nMNGBgAlpha);
                m_AlertModuleLayout.addView(m_pMNGView, lp);
                m_AlertModuleLayout.setFocusable(true);
                m_pMNGView.setVisibility(View.VISIBLE);
                m_pMNGView.setFocusable(false);

                // With the loading bar on, the listener was already told the alert is visible when
                // loading started.
                if (!m_bShowLoadingBar && inGameActionListener != null)
                    inGameActionListener.onAlertVisibilityChanged(true);
            }
        });
    }

    private static void startIngameAlert(final RelativeLayout ModuleLayout, final String body, final String url, final float x, final float y, final float width, final float height, final int color) {
        m_ActivityHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ModuleLayout == null)
                    NuCore.notifyErrorListener(new AlertWindowErrors.AlertError("AlertWindow.startCustomAlert: Layout is null."));

                // GONE rather than INVISIBLE, so the skip button takes no space in in-game alerts.
                m_SkipButton.setVisibility(View.GONE);
                UtilLog.d("NAW_DEBUG", "body " + body);

                placeAlertModuleLayout(ModuleLayout, x, y, width, height, color, 0);
                webViewLoadData("<html>" + body + "</html>");
            }
        });
    }

    /**
     * Return true if the alert module is loaded
     */
    public static boolean isLoaded() {
        return m_bIsLoaded;
    }

    /**
     * Stop the current Add from been shown, and go to the next one
     */
    public static void stop() {
        // Only releases the current alert; the loop goes on to the next one.
        bGotoNextAlert = true;
    }

    /**
     * This will stop the alert from being shown, and any future alerts also.
     */
    public static void stopAll() {
        bGotoNextAlert = true;
        bShuttingDown = true;
    }

    /**
     * Change MNG View dimension
     */
    static RelativeLayout.LayoutParams getMNGLayoutParams() {
        DisplayMetrics displayMetr = new DisplayMetrics();
        m_OwnerActivityContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetr);

        float tx = m_nMNGposX;
        float ty = m_nMNGposY;
        float tWidth = m_nMNGWidth;
        float tHeight = m_nMNGHeight;

        // Same percent-to-pixel rule as placeAlertModuleLayout; for example width 80 on 1280 px
        // gives 1024 px.
        tx /= 100;
        ty /= 100;
        tWidth /= 100;
        tHeight /= 100;

        int lm = (int) (tx * displayMetr.widthPixels);

        int tm = (int) (ty * displayMetr.heightPixels);

        int nWidth = (int) (tWidth * displayMetr.widthPixels);
        int nHeight = (int) (tHeight * displayMetr.heightPixels);

        RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(nWidth, nHeight);
        pParams.setMargins(lm, tm, 0, 0);

        return pParams;
    }

    /**
     * To make sure that when the back button is pressed,the views are hidden
     * correctly
     */
    public static boolean handleBackButton() {
        boolean result = false;
        // Returns true only when the alert layout is visible, so the caller can pass back presses
        // through otherwise.
        if (m_AlertModuleLayout != null && m_AlertModuleLayout.getVisibility() == View.VISIBLE) {
            if (m_pMNGView != null) {
                removeMainThread();
                hideMngView();
                result = true;
            } else {
                // While loading, the flag makes ResponseThread drop the response once it arrives.
                if (m_bShowLoadingBar) {
                    m_bStopGetAlertsFunction = true;

                    if (inGameActionListener != null)
                        inGameActionListener.onAlertVisibilityChanged(false);

                    hideView();
                } else {
                    if (inGameActionListener != null)
                        inGameActionListener.onAlertVisibilityChanged(false);

                    hideView();
                }

                removeMainThread();

                m_ActivityHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (m_pNowLoading != null)
                            m_pNowLoading.setVisibility(View.INVISIBLE);
                        if (m_pProgressBar != null)
                            m_pProgressBar.setVisibility(View.INVISIBLE);
                    }
                });

                result = true;
            }
        }

        return result;
    }

    public static boolean alertWindowIsShown() {
        return (m_AlertModuleLayout != null && m_AlertModuleLayout.getVisibility() == View.VISIBLE);
    }

    public static void setMNGListBgAlpha(int alpha) {
        m_nMNGBgAlpha = alpha;
    }

    /**
     * Cancels and forgets the response thread; this can be called from the thread itself through
     * removeAllViews, in which case it sleeps 65 ms on its own thread.
     */
    private static void removeMainThread() {
        ResponseThread thread = crtResponseThread;
        if (crtResponseThread != null && crtResponseThread.isAlive()) {
            crtResponseThread.cancel();
            //need to sleep.. so the current response thread shutsdown
            try {
                Thread.sleep(65);
            } catch (Exception e) {
            }
        }

        // Cleared even if the thread is still running, so isUpdating reports false from here on,
        // unless a newer thread took its place meanwhile.
        if (crtResponseThread == thread)
            crtResponseThread = null;
    }

    /**
     * If set to true before init, the text "Loading... Please wait." is shown instead of the progress bar
     */
    public static void ShowPleaseWait(boolean show) {
        m_bShowPleaseWait = show;
    }

    /**
     * Set an OnDismissListener to use for callback.
     *
     * @param listener the listener to use for callback
     */
    public static void setDialogOnDismissListener(DialogInterface.OnDismissListener listener) {
        m_pDialogDismissListener = listener;
    }

    /**
     * Thread handling the connection with the server
     */
    static class ResponseThread extends Thread {
        private int nEntryPoint;
        private float nX;
        private float nY;
        private ModalAlertClickHandler m_clickHandler;
        /**
         * Static, so the child view is shared by every response thread; a new thread reuses and
         * clears the old one.
         */
        static RelativeLayout m_childView;
        static RelativeLayout m_parentView;

        ResponseThread(float x, float y, int entrypoint, RelativeLayout ModuleLayout, ModalAlertClickHandler clickHandler) {
            this.nEntryPoint = entrypoint;
            this.nX = x;
            this.nY = y;
            this.m_clickHandler = clickHandler;
            this.m_parentView = ModuleLayout;

            //creating the child view object
            // we don't want to create the init in the run
            // because we want to enforce deleting the main view
            m_ActivityHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (m_childView == null) {
                        m_childView = new RelativeLayout(m_parentView.getContext());
                    } else {
                        // Reuse of the child view resets the load state so a new fetch is
                        // accepted.
                        m_bIsLoaded = false;
                        m_bAcceptAlert = true;

                        //If the module is used from getAlerts it is called each time before the new views are added
                        m_childView.removeAllViews();
                    }

                    ViewParent parent = m_childView.getParent();
                    if (parent != null && parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(m_childView);
                    }

                    m_parentView.addView(m_childView);
                    m_parentView.bringChildToFront(m_childView);
                }
            });
            m_iResponseThreadCounter++;
        }

        private void removeAllViews() {
            UtilLog.d("NAW_DEBUG", "ResponseThread removing all views");
            m_ActivityHandler.post(new Runnable() {

                @Override
                public void run() {
                    // A newer response thread owns the shared views and the connection.
                    if (crtResponseThread != null && crtResponseThread != ResponseThread.this)
                        return;

                    m_AlertModuleLayout.setVisibility(View.INVISIBLE);

                    m_childView.removeAllViews();

                    ViewParent parent = m_childView.getParent();
                    if (parent != null && parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(m_childView);
                    }

                    // The old connection is stopped and replaced so a late response cannot reach
                    // the next fetch.
                    m_AlertResponseConn.stopConnection();
                    m_AlertResponseConn = new WebConnection();
                }
            });

            if (crtResponseThread == this)
                removeMainThread();
        }

        @Override
        public void run() {
            boolean showError = true;
            // Returns at once while a web page is still loading or a fetch is running.
            if (!m_bAcceptAlert)
                return;

            // Sleep until the SDK is initialized
            while (!NuCore.isInitSuccessfull() || !Utils.isNetworkAvailable(m_OwnerActivityContext)) {

                // With the loading bar on, no wait happens: missing init or network shows the
                // connection error at once.
                if (m_bShowLoadingBar) {
                    reset(true);
                    return;
                }

                if (bCancel) {
                    reset();
                    return;
                }

                // Without the loading bar, polls once a second until the SDK is ready and the
                // network is up, or until cancelled.
                try {
                    Thread.sleep(1000);
                } catch (Exception ex) {
                }
            }

            try {
                if (m_bShowLoadingBar) {

                    if (m_AlertModuleLayout != null) {
                        m_ActivityHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (inGameActionListener != null)
                                    inGameActionListener.onAlertVisibilityChanged(true);

                                placeAlertModuleLayout(m_childView, 0, 0, 100, 100, Color.BLACK, 0);

                                m_SkipButton.setVisibility(View.INVISIBLE);
                                m_WebView.setVisibility(View.INVISIBLE);

                                if (m_AlertModuleLayout.getBackground() != null)
                                    m_AlertModuleLayout.getBackground().setAlpha(m_nMNGBgAlpha);

                                m_AlertModuleLayout.setVisibility(View.VISIBLE);

                                // Swallows all touches so the game below cannot be used while
                                // loading.
                                m_AlertModuleLayout.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        return true;
                                    }
                                });

                                if (m_pNowLoading != null)
                                    m_pNowLoading.setVisibility(View.VISIBLE);
                                if (m_pProgressBar != null)
                                    m_pProgressBar.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }

                // For example entry point 4 and market 2 give "<server>?awid=4&marketID=2".
                String request = NuCore.Servers.getServerUrl(NuCore.getSdrKeyForModuleId(Config.eNuModule.AlertWindow)) + "?awid=" + nEntryPoint;
                if (m_nMNGMarketID != -1)
                    request += "&marketID=" + m_nMNGMarketID;

                m_bIsLoaded = false;
                m_bAcceptAlert = false;

                m_AlertResponseConn.addUniteInitHeader();
                // Every request is encrypted with the game key, whatever enableEncryption or
                // disableEncryption set.
                m_AlertResponseConn.enableEncryption(true);
                m_AlertResponseConn.setEncryptionKey(NuCore.getGameKey());

                m_AlertResponseConn.sendRequest(request);
                UtilLog.d("NAW_DEBUG", "sendRequest: " + request);
                m_AlertResponseConn.waitForServerResponse();

                // -1 means no error; any other value removes the views and ends the run here,
                // without reset or the error dialog.
                if (m_AlertResponseConn.getError() != -1) {
                    m_bAcceptAlert = true;

                    // tell the listener that the loading view is no longer visible
                    if (m_bShowLoadingBar) {
                        if (inGameActionListener != null)
                            inGameActionListener.onAlertVisibilityChanged(false);
                    }
                    removeAllViews();
                    return;
                }

                String receivedResponse = m_AlertResponseConn.getResponseBody();

                UtilLog.d("NAW_DEBUG", "receivedResponse: " + receivedResponse);
                // A body that is not a JSON array throws and skips to removeAllViews.
                JSONArray jsonAlerts = new JSONArray(receivedResponse);

                bCancel = false;
                bShuttingDown = false;

                if (m_bShowLoadingBar) {

                    // An empty list with the loading bar leaves showError true, so reset shows the
                    // connection error dialog.
                    if (jsonAlerts.length() == 0) {
                        m_bAcceptAlert = true;
                        m_ActivityHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (m_pNowLoading != null)
                                    m_pNowLoading.setVisibility(View.INVISIBLE);
                                if (m_pProgressBar != null)
                                    m_pProgressBar.setVisibility(View.INVISIBLE);
                            }
                        });
                    } else {
                        showError = false;
                    }
                    if (m_bStopGetAlertsFunction) {
                        m_bStopGetAlertsFunction = false;
                        return;
                    }
                } else {
                    showError = false;
                }

                // Alerts are shown one at a time; each waits until a skip, back press, dismiss,
                // timeout path or stop sets bGotoNextAlert.
                for (int i = 0; i < jsonAlerts.length() && !bCancel; ++i) {

                    bGotoNextAlert = false;
                    parseResponseJSON(m_childView, nX, nY, m_clickHandler, jsonAlerts.getJSONObject(i));
                    // Set after every alert so a new getAlerts can start while this one is on
                    // screen.
                    m_bAcceptAlert = true;

                    while (!bGotoNextAlert && !bCancel) {

                        try {
                            // 65 ms poll; getAlerts and removeMainThread sleep for the same time
                            // after cancelling.
                            Thread.sleep(65);
                        } catch (Exception ex) {
                        }
                    }

                    // stopAll breaks out after the current alert; stop alone only moves on.
                    if (bShuttingDown) {
                        bShuttingDown = false;
                        break;
                    }

                    UtilLog.d("test", "goto next advert");
                }
                reset(showError);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Runs after normal end and after any exception, tearing down the child view and the
            // connection.
            removeAllViews();
        }

        public void cancel() {
            bCancel = true;
        }

        private static void reset() {
            reset(false);
        }

        /**
         * With the loading bar, showError true replaces the loading view with an "Error" dialog,
         * and its OK button hides the view.
         */
        private static void reset(boolean showError) {
            bCancel = false;
            m_bAlertVisible = false;

            if (m_bShowLoadingBar) {
                if (!showError) {
                    hideView();
                } else {
                    startModalAlert("Error", new ModalAlertClickHandler() {
                        @Override
                        public void onModalPositive(DialogInterface dialog) {
                            dialog.dismiss();
                            hideView();
                        }

                        @Override
                        public void onModalNeutral(DialogInterface dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onModalNegative(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }, "There was a problem with your Internet Connection", null, "OK", null, null);
                }
            }
        }
    }

    /**
     * A thread which blocks until m_bIsLoaded is true and then hides the alert view once the timeout has elapsed.
     */
    private static class AlertTimerThread extends Thread {
        private final long m_AlertTimeout;

        AlertTimerThread(long alertTimeout) {
            m_AlertTimeout = alertTimeout;
            m_iAlertTimerThreadCounter++;
        }

        @Override
        public void run() {
            // loop until Loaded, then wait until timeout
            while (!m_bIsLoaded) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }

            // The timeout counts from the end of loading, not from when the alert was parsed.
            long startTime = System.currentTimeMillis();
            long hideTime = startTime + m_AlertTimeout;

            while (System.currentTimeMillis() < hideTime) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }

            if (m_pAlertTimerThread != this)
                return;

            hideView();
            bGotoNextAlert = true;
            m_pAlertTimerThread = null;
        }
    }

    /**
     * The listener to the skip button.
     */
    private static class SkipButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //Disable all the controls to the webviews
            m_WebView.clearView();
            m_WebView.setVisibility(View.INVISIBLE);
            m_SkipButton.CanDraw(false);

            hideView();
            UtilLog.d("NAW_DEBUG", "SKIP Button for WebView");
            bGotoNextAlert = true;
        }
    }

    /**
     * Web View Client that sets {@code m_bIsLoaded} once the page has finished loading, so that
     * the {@link AlertWindow.AlertTimerThread AlertTimerThread} starts its timer.
     */
    private static class AlertWebViewClient extends WebViewClient {
        /**
         * The url of the current page; a resource load of this same url is handled as a page
         * start.
         */
        private String mainURL = "";

        private void doOnPageStarted() {
            m_bIsLoaded = false;
            m_bAcceptAlert = false;

            if (inGameActionListener != null) {
                inGameActionListener.onAlertVisibilityChanged(true);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            m_bIsLoaded = false;
            m_bAcceptAlert = true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mainURL = url;
            m_bIsLoaded = false;
            m_bAcceptAlert = false;

            if (inGameActionListener != null) {
                inGameActionListener.onAlertVisibilityChanged(true);
            } else {
                NuCore.notifyErrorListener(new AlertWindowErrors.AlertError("AlertWindow.startCustomAlert: In game action recieved, but listener set."));
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (mainURL.equals(url))
                doOnPageStarted();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Marks the page as loaded, which starts the AlertTimerThread countdown, and lets the
            // skip button draw.
            m_bIsLoaded = true;
            m_bAcceptAlert = true;
            m_WebView.setVisibility(View.VISIBLE);

            NuCore.notifyErrorListener(new AlertWindowErrors.AlertError("AlertWindow.startCustomAlert: In game action recieved, but listener set."));
            m_SkipButton.CanDraw(true);
        }

        private static String getFinalUrl(String url) {
            if (!url.toLowerCase().startsWith("http") && !url.toLowerCase().startsWith("https")) {
                url = "http://" + url;
            }

            return url;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(ALERT_POPUP_KEY)) {
                url = url.replace(ALERT_POPUP_KEY, "");

                if (m_OwnerActivityContext != null) {
                    Intent viewvIntent = new Intent(Intent.ACTION_VIEW);
                    viewvIntent.setData(Uri.parse(getFinalUrl(url)));
                    m_OwnerActivityContext.startActivity(viewvIntent);
                }
            } else if (url.startsWith(ALERT_MARKET_KEY) || url.startsWith(ALERT_VCAST_KEY)) {
                if (m_OwnerActivityContext != null) {
                    Intent viewvIntent = new Intent(Intent.ACTION_VIEW);
                    viewvIntent.setData(Uri.parse(url));
                    try {
                        m_OwnerActivityContext.startActivity(viewvIntent);
                    } catch (ActivityNotFoundException e) {
                        UtilLog.i("NAW_DEBUG", "No application can open " + url);
                    }
                }
            } else {
                view.loadUrl(url);
            }

            return true;
        }
    }

    static class AlertLayout extends RelativeLayout {
        float x = 0;
        float y = 0;
        float width = 0;
        float height = 0;
        RelativeLayout mainView = null;
        int color = 0;
        int align = 0;

        public AlertLayout(Context context) {
            super(context);
        }

        /**
         * Places the alert again from the stored values; MNG alerts are always full screen with
         * the MNG view laid out inside.
         */
        protected void resetDim() {

            if (m_pMNGView != null) { // mng view
                placeAlertModuleLayout(mainView, 0, 0, 100, 100, Color.BLACK, 0);
                RelativeLayout.LayoutParams lp = getMNGLayoutParams();

                m_pMNGView.resetDim();
                m_AlertModuleLayout.getBackground().setAlpha(m_nMNGBgAlpha);

                m_AlertModuleLayout.removeView(m_pMNGView);
                m_AlertModuleLayout.addView(m_pMNGView, lp);

            } else {
                if (mainView != null) {
                    placeAlertModuleLayout(mainView, x, y, width, height, color, align);
                }
            }
        }
    }

    static class AlertWindowButton extends Button {
        Drawable pressed = null;
        Drawable normal = null;
        BitmapDrawable m_normalBMP = null;
        BitmapDrawable m_pressedBMP = null;
        RelativeLayout.LayoutParams lp = null;
        boolean m_bCanDraw = false;

        public AlertWindowButton(Context context) {
            super(context);

            // Starting size only; onDraw sets the real size.
            lp = new RelativeLayout.LayoutParams(32, 32);

            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            try {
                // Default close images from the assets; if either fails to open, both are null and
                // the button draws no background.
                pressed = Drawable.createFromStream(context.getAssets().open("NUSDK_close_down.png"), null);
                normal = Drawable.createFromStream(context.getAssets().open("NUSDK_close_normal.png"), null);
            } catch (IOException e) {
                pressed = null;
                normal = null;
                e.printStackTrace();
            }

            setBackgroundDrawable(null);
            m_bCanDraw = false;
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Nothing is drawn until a page has finished loading.
            if (!m_bCanDraw)
                return;

            super.onDraw(canvas);

            int width = m_AlertModuleLayout.getWidth();
            int height = m_AlertModuleLayout.getHeight();

            // The button is 10 percent of the shorter side; for example 1280 x 720 gives 72 x 72
            // px.
            if (width > height) {
                width = height;
            }

            lp.width = (int) (width * 0.1f);
            lp.height = (int) (width * 0.1f);

            this.setLayoutParams(lp);

            // Server images are used only when both default assets loaded.
            if (pressed != null && normal != null) {
                if (isPressed()) {
                    if (m_pressedBMP != null) {
                        setBackgroundDrawable(m_pressedBMP);
                    } else {
                        setBackgroundDrawable(pressed);
                    }
                } else {
                    if (m_normalBMP != null) {
                        setBackgroundDrawable(m_normalBMP);
                    } else {
                        setBackgroundDrawable(normal);
                    }
                }
            } else {
                setBackgroundDrawable(null);
            }
        }

        void CanDraw(boolean canDraw) {
            // Turning drawing off also drops the server images, so the next alert starts with the
            // defaults.
            if (!canDraw) {
                if (m_normalBMP != null) {
                    m_normalBMP.setVisible(false, true);
                    m_normalBMP = null;
                }
                if (m_pressedBMP != null) {
                    m_pressedBMP.setVisible(false, true);
                    m_pressedBMP = null;
                }

                //noinspection deprecation
                setBackgroundDrawable(null);
                setVisibility(View.INVISIBLE);
            }
            m_bCanDraw = canDraw;
        }
    }
}
