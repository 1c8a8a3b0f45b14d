package com.zenlelor.nusdk.livetuning;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlelor.nusdk.core.NuCore;
import com.zenlelor.util.LocalizedString.LocalizedStringManager;
import com.zenlelor.util.log.UtilLog;
import com.zenlelor.util.notification.NotificationUtil;

/**
 * This class handles state changes on an Activity display, specifically built with live tuning in mind.
 */

public class BusyStateActivity extends Activity{

	/**
	 * This static class will store the configuration info for this activity
	 * 
	 */
	public static class BusyStateConfigInfo {
		
		/** Layout id for the LIVE TUNING update screen */
		private int BS_LAYOUT = 0;
		/** Layout id for the Title TextView */
		private int BS_TITLE = 0;
		/** Layout id for the Icon Image View */
		private int BS_ICON = 0;
		/** Layout id for the Info TextView */
		private int BS_INFO_TEXT = 0;
		/** Layout id for the Progressbar */
		private int BS_PROGRESS = 0;
		/** Layout id for the install location Linear Layout */
		private int BS_INSTALL_LAYOUT = 0;
		/** Layout id for the Internal storage Button */
		private int BS_BUTTON_INTERNAL = 0;
		/** Layout id for the External storage Button */
		private int BS_BUTTON_EXTERNAL = 0;
		/** Layout id for the confirm Button */
		private int BS_BUTTON_CONFIRM = 0;
		/** Layout id for the Progress Text View */
		private int BS_PROGRESS_TEXT = 0;
		/** Layout id for the Action Text View */
		private int BS_ACTION_TEXT = 0;
				
		

		/**
		 * Constructor takes in the layout ids of this activity 
		 * 
		 * @param layout The full layout id of the screen
		 */
		public BusyStateConfigInfo(int layout, int title, int infoText, int actionText , int progressText, int icon, int progress, int layoutbuttons, int locInternal, int locExternal, int confirm) {
			BS_LAYOUT = layout;
			BS_TITLE = title;
			BS_ICON = icon;
			BS_INFO_TEXT = infoText;
			BS_PROGRESS = progress;
			BS_INSTALL_LAYOUT = layoutbuttons;
			BS_BUTTON_INTERNAL = locInternal;
			BS_BUTTON_EXTERNAL = locExternal;
			BS_BUTTON_CONFIRM = confirm;
			BS_PROGRESS_TEXT = progressText;
			BS_ACTION_TEXT = actionText;
			
		}
	}	
	
	/** Stores the generic configuration information for this activity class */
	private static BusyStateConfigInfo busyConfig = null;	
	
	/** The title of the screen */
	private static String	strTitle			= "";
	/** The info text shown on the screen */
	private static String	strInfoText			= "";
	/** The description of the progress */
	private static String	strProgressText		= "";
	/** The action of the progress */
	private static String	strActionText		= "";
	/** Keeps track of the maximum progress units */
	static long				nMaxProgress		= 0;
	/** Keeps track of the current progress unit */
	static long				nCurrProgress		= 0;
	/** Keeps track of the current steps to proceed */
	private static long	  	nStep 				= 1;
	/** The handler used to post UI updates */	
	private static Handler	mHandler			= new Handler();
	/** Holds the reference to this activity */
	static BusyStateActivity busyActivity		= null;
	/** Holds the reference to the busy state listener */
	static BusyStateListener listener			= null;
	/** Holds the reference to the error message */
	static String			strErrorMessage		= "";
	/** Orientation of the screen to lock out the screen rotation */
	private static int		nOrientation		= 0;


	/** Holds the reference to the title */
	private static TextView tvTitle				= null;
	/** The icon of the current screen */
	private static ImageView 	  ivIcon      = null;
	/** The text view that displays the info text */
	static TextView tvInfoText					= null;
	/** The progress bar that handles progress visibility */
	static ProgressBar	pbProgress			= null;
	/** A layout that wraps the install location buttons */
	static LinearLayout	llHorizontalLayout 	= null;
	/** The internal storage button */
	static Button bButtonInternal 				= null;
	/** The external storage button */
	static Button bButtonExternal 				= null;
	/** The confirm button for error or abort messages */
	static Button bButtonConfirm 				= null;
	/** Holds the reference to the progress text */
	static TextView tvProgressText 				= null;
	/** Holds the reference to the action text */
	static TextView tvActionText 				= null;

	/** If the update is flagged as mandatory */
	static boolean mandatoryUpdate				= true;

	/** Storage location options */
	public static int locationSet               = 0;
	public static volatile boolean confirmOK				= false;
	public static volatile boolean m_bSDCardOK	= true;

	/** User wanted to cancel the download */
	public static boolean m_bCancelPressed		= false;

	/** The current state of the LIVE TUNING download/install */
	static eNLTStates	m_State					= eNLTStates.CHECK_UPDATES;

	
	/** The states frame of LIVE TUNING updates */
	public enum eNLTStates 
	{ 
		CHECK_UPDATES,
		DOWNLOAD,
		INSTALL,
		HALTED,
		ERROR,
		COMPLETE
	}
	
		
	/**
	 * Sets the activity
	 */
	protected  void onCreate(Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
   	   	
		// The static view fields and busyActivity point at the newest instance. The static setters
		// and the posted runnables act on whatever they hold when they run.
		busyActivity		= this;
		m_bCancelPressed    = false;
		// Entering the screen moves the state to DOWNLOAD. startProgress only shows the cancel
		// text and clears mandatoryUpdate when the state is still CHECK_UPDATES, so that branch
		// does not run after this screen is created.
		m_State				= eNLTStates.DOWNLOAD;
		
		// With no init() call first, the screen has no layout and every view field keeps its
		// earlier value. LiveTuningUpdateManager is still told onStart.
		if(busyConfig != null)
		{
			setContentView(busyConfig.BS_LAYOUT);	
			setRequestedOrientation(nOrientation);
			
			View aLabel = findViewById(busyConfig.BS_TITLE);
			if( aLabel != null && aLabel instanceof TextView)
			{
				tvTitle = (TextView)aLabel;
				// Each found view gets busyKey, so a key press while the view has focus is
				// consumed. Only BACK is acted on.
				tvTitle.setOnKeyListener(busyKey);
			}
			else
			{
				tvTitle = null;
			}
			
			View anImage = findViewById(busyConfig.BS_ICON);
			if( anImage != null && anImage instanceof ImageView )
			{
				ivIcon = (ImageView)anImage;
				ivIcon.setOnKeyListener(busyKey);
			}
			else
			{
				ivIcon = null;
			}				
			
			
			View aView = findViewById(busyConfig.BS_INFO_TEXT);
			if( aView != null && aView instanceof TextView)
			{
				tvInfoText = (TextView)aView;
				tvInfoText.setOnKeyListener(busyKey);
			}
			else
			{
				tvInfoText = null;
			}	
			
			aView = findViewById(busyConfig.BS_PROGRESS);
			if( aView != null && aView instanceof ProgressBar)
			{
				pbProgress = (ProgressBar)aView;
				pbProgress.setOnKeyListener(busyKey);
			}
			else
			{
				pbProgress = null;
			}		
			
			aView = findViewById(busyConfig.BS_INSTALL_LAYOUT);
			if( aView != null && aView instanceof LinearLayout)
			{
				llHorizontalLayout = (LinearLayout)aView;
				llHorizontalLayout.setOnKeyListener(busyKey);
			}
			else
			{
				llHorizontalLayout = null;
			}
			
			aView = findViewById(busyConfig.BS_BUTTON_INTERNAL);
			if( aView != null && aView instanceof Button)
			{
				bButtonInternal = (Button)aView;
				bButtonInternal.setOnKeyListener(busyKey);
			}
			else
			{
				bButtonInternal = null;
			}			
			
			aView = findViewById(busyConfig.BS_BUTTON_EXTERNAL);
			if( aView != null && aView instanceof Button)
			{
				bButtonExternal = (Button)aView;
				bButtonExternal.setOnKeyListener(busyKey);
			}
			else
			{
				bButtonExternal = null;
			}
			
			aView = findViewById(busyConfig.BS_BUTTON_CONFIRM);
			if( aView != null && aView instanceof Button)
			{
				bButtonConfirm = (Button)aView;
				bButtonConfirm.setOnKeyListener(busyKey);
			}
			else
			{
				bButtonConfirm = null;
			}			
			
			aView = findViewById(busyConfig.BS_PROGRESS_TEXT);
			if( aView != null && aView instanceof TextView)
			{
				tvProgressText = (TextView)aView;
				tvProgressText.setOnKeyListener(busyKey);
			}
			else
			{
				tvProgressText = null;
			}
			
			aView = findViewById(busyConfig.BS_ACTION_TEXT);
			if( aView != null && aView instanceof TextView)
			{
				tvActionText = (TextView)aView;
				tvActionText.setOnKeyListener(busyKey);
			}
			else
			{
				tvActionText = null;
			}
			
			
			if( tvTitle != null )
			{ tvTitle.setText( LocalizedStringManager.getLocalizedString(strTitle)); }
			
			if( tvInfoText != null )
			{ tvInfoText.setText( LocalizedStringManager.getLocalizedString(strInfoText)); }			
			
			if ( pbProgress != null )
			{ pbProgress.setVisibility(View.GONE); }
			
			if ( llHorizontalLayout != null )
			{ llHorizontalLayout.setVisibility(View.GONE); }
			
			if ( bButtonInternal != null )
			{ bButtonInternal.setVisibility(View.GONE); }
			
			if ( bButtonExternal != null )
			{ bButtonExternal.setVisibility(View.GONE); }
			
			if ( bButtonConfirm != null )
			{ bButtonConfirm.setVisibility(View.GONE); }			
			
			if ( tvActionText != null )
			{ tvActionText.setVisibility(View.INVISIBLE); }			
			
			if ( tvProgressText != null )
			{
				// A maximum of 0 means the size is not known yet, so a wait text is shown in place
				// of a percentage.
				if(nMaxProgress == 0) 
				{tvProgressText.setText( LocalizedStringManager.getLocalizedString("NLT_PROGRESS_WAIT")); }
				else
				{tvProgressText.setText("0%");}
			}
			
			if ( tvActionText != null )
			{ tvActionText.setText( LocalizedStringManager.getLocalizedString(strActionText)); }				
		
			if (bButtonInternal != null)
			{
			bButtonInternal.setOnClickListener(new View.OnClickListener(){
	            public void onClick(View v) {
	            UtilLog.d("BusyStateActivity", "Clicked location internal");
	            	// The first choice wins. Later taps on either button do nothing until
	            	// locationSet is set back to 0 elsewhere.
	            	if (locationSet==0)
	                {
	            		locationSet=1;
	                }

	            }
	            });
			}

			if (bButtonExternal != null)
			{
			bButtonExternal.setOnClickListener(new View.OnClickListener(){
	            public void onClick(View v) {
	            // This handler sets location 2, the external choice, even though its log text says
	            // internal.
	            UtilLog.d("BusyStateActivity", "Clicked location internal");
	            	if (locationSet==0)
	                {
	            		locationSet=2;
	                }

	            }
	            });
			}

			if (bButtonConfirm != null)
			{
				bButtonConfirm.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						// confirmOK only ever goes from false to true here. cancel() sets it back
						// to false.
						if(!confirmOK)
						{
							confirmOK = true;
						}
						
						// While the SD card is flagged missing, a tap only checks whether storage
						// is now mounted, and hides the button if it is. onClose is reached only
						// on a tap made while m_bSDCardOK is true.
						if( !m_bSDCardOK )
						{
							//Try mounting
							if(Environment.getExternalStorageState().equalsIgnoreCase("mounted"))
							{
								m_bSDCardOK = true;
								bButtonConfirm.setVisibility(View.GONE);	
							}
						}
						else
						{
							if(listener != null)
							{listener.onClose();}
						}
		            }
		          });
			}
		}
		if(LiveTuningUpdateManager.listener != null)
		{LiveTuningUpdateManager.listener.onStart();}
	}
			
	
	
	//********************************************************************************************
	// Lifecycle Methods
	//********************************************************************************************	

	@Override
	protected void onResume() {
		super.onResume();
		// The orientation lock is applied again on each resume, because reset() can change
		// nOrientation to 0 between resumes.
		setRequestedOrientation(nOrientation);
		// Resuming the screen also resumes the download, including one paused by showWifiDialog.
		LiveTuningUpdateManager.resumeDownload();
		NuCore.onResume(this, null);
	}
	
	@Override 
	public void onConfigurationChanged(Configuration aConfig)
	{
		UtilLog.d("CONFIG BUSY", aConfig +"");
		super.onConfigurationChanged(aConfig);
	}
	
	//********************************************************************************************
	// VARIOUS ACCESSORS
	//********************************************************************************************	
		
	/**
	 * Returns the busy state activity
	 * @return the current busy state activity
	 */
	public static Activity getActivity()
	{ return busyActivity; }
	
	/**
	 * Returns the progress text
	 * @return the string containing the progress text
	 */
	public static String getStrProgressText() {
		return strProgressText;
	}
	
	/**
	 * Sets the progress text
	 * @param strProgressText string containing the progress text.
	 */
	public static void setStrProgressText(String strProgressText) {
			BusyStateActivity.strProgressText = strProgressText;
	} 	
	
	/**
	 * Accessor to the busy state listener
	 * 
	 * @param listener The listener to add
	 */
	public static void setListener(BusyStateListener listener)
	{ BusyStateActivity.listener = listener; }	
		
		
	//********************************************************************************************
	// Lifecycle Methods
	//********************************************************************************************	
	
	/**
	 * Called when the back button is pressed.
	 * Cancels the update if the action text is visible.
	 */
	public void onBackPressed()
	{
	   UtilLog.d("Pressed", "BACK");
	   // Back only cancels while the action text is visible, which is how the screen signals that
	   // cancelling is allowed. In every other state Back is ignored.
	   if((tvActionText != null) && (tvActionText.getVisibility() == View.VISIBLE) )
	   {   
		   m_bCancelPressed  = true;
		   // reset() clears the strings, progress and orientation before the listener is told, so
		   // the listener sees the cleared values.
		   reset();
		   if(listener != null)
		   {listener.onCancel();}
	   }
	}
	
	/**
	 * Disables search key
	 */
	public boolean onSearchRequested() 
	{
		UtilLog.d("Pressed", "SEARCH");
		return false;
	}
	
	/**
	 * Disables key down
	 */
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
	{
		UtilLog.d("Pressed", "Keydown");
		// Returning true consumes every hardware key, keeping it away from the default Activity
		// handling.
		return true;
	}
	
	/**
	 * Disables key up 
	 */
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent)
	{
		UtilLog.d("Pressed", "Keyup");
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{ onBackPressed(); }
		return true;
	}
	
	
	//********************************************************************************************
	// OnKeyListener
	//********************************************************************************************
	/**
	 *  Key event listener
	 */
	View.OnKeyListener busyKey = new View.OnKeyListener() 
	{
        // This mirrors onBackPressed for focused views. It always returns true, so no key reaches
        // the view itself.
        public boolean onKey(View v, int keyCode, KeyEvent event) 
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                switch (keyCode)
                {
                case KeyEvent.KEYCODE_BACK:
                	UtilLog.d("Pressed", "BACK");
        		    if((tvActionText != null) && (tvActionText.getVisibility() == View.VISIBLE))
        		    {   
        		    	m_bCancelPressed  = true;
        		    	reset();
        		    	if(listener != null)
        		    	{listener.onCancel();}
        		    }                	
                	break;
                default:
                    break;
                }
            }
            return true;
        }
    };
		
	//********************************************************************************************
	// Various mechanisms to set the content of the layout
	//********************************************************************************************	
	
	/**
	 * Switches the image view found in the layout to a new one
	 * 
	 * @param Id The image view resource id to set
	 * @param contentType A Drawable, Uri or resource id to show
	 * @return pass if the view is set, fail if its not
	 */
	public static boolean setImageViewImage(int Id, Object contentType)
	{
		// Each helper returns false when no activity exists yet, when the id is not in the current
		// layout, or when the view has the wrong type.
		if( busyActivity != null )
		{
			View aView = busyActivity.findViewById(Id);
			
			if( aView != null && aView instanceof ImageView)
			{
				ImageView imageViewer = (ImageView)aView;
				
				//Various conversions to set the image
				if( contentType instanceof Drawable )
				{ imageViewer.setImageDrawable( (Drawable)contentType ); }
				else if ( contentType instanceof Uri )
				{ imageViewer.setImageURI((Uri)contentType); }
				else if ( contentType instanceof Integer )
				{ imageViewer.setImageResource( ((Integer)contentType).intValue() ); }
				else
				{ return false; }
				
				return true;
			}				
		}
		return false;
	}	
	
	/**
	 * Replaces the text of a text view 
	 * 
	 * @param Id The text view resource id to set
	 * @param content The string key that is localized and set
	 * @return pass if the view is set, fail if its not
	 */
	public  static boolean setTextViewText(int Id, String content)
	{
		boolean success = false;
		
		if( busyActivity != null )
		{
			View aView = busyActivity.findViewById(Id);
			
			if( aView != null && aView instanceof TextView)
			{
				// The content is a key for LocalizedStringManager, not display text.
				success = true;
				((TextView)aView).setText( LocalizedStringManager.getLocalizedString(content) );	
			}				
		}
		return success;
	}
	
	/**
	 * Hides a view
	 * 
	 * @param Id The view to remove
	 * @param goneStatus Set if you want the view labeled as part of the layout as GONE or NOT DISPLAYED
	 * @return pass if the view is changed, fail if its not
	 */
	public  static boolean hideView(int Id, boolean goneStatus)
	{
		boolean success = false;
		
		if( busyActivity != null )
		{
			View aView = busyActivity.findViewById(Id);
			
			if( aView != null )
			{
				success = true;
				// False maps to INVISIBLE, which keeps the view's space in the layout. True maps
				// to GONE, which removes it from the layout.
				if(!goneStatus)
				{ aView.setVisibility(View.INVISIBLE); } 
				else
				{ aView.setVisibility(View.GONE); }
			}				
		}
		return success;
	}
	
	/**
	 * Reveals a View
	 * 
	 * @param Id The view to show
	 * @return pass if the view is changed, fail if its not
	 */
	public  static boolean showView(int Id)
	{
		if( busyActivity != null )
		{
			View aView = busyActivity.findViewById(Id);
			
			if( aView != null )
			{
				aView.setVisibility(View.VISIBLE);
				return true;
			}				
		}
		return false;
	}
		

	//********************************************************************************************
	// BUSY STATE STATIC METHODS
	//********************************************************************************************	
	
	/**
	 * Initializes the UpdateActivity with initial strings used to fill in the progress dialog.
	 * After init a call to startBusyActivity will build the UI.
	 * 
	 * @param nSetOrientation	The orientation of the screen to flag for 
     * 							protecting from orientation
	 * @param title				The title of the dialog.
	 * @param infoText 			A description of the manager's current process.
	 * @param action 			The action text shown with the progress.
	 * @param busyConfig		The layout ids of the screen
	 */
	public static void init(int nSetOrientation, String title, String infoText, String action, BusyStateConfigInfo busyConfig)
	{
		strTitle						= title;
		strInfoText						= infoText;
        strActionText                   = action;
		nOrientation					= nSetOrientation;
		BusyStateActivity.busyConfig	= busyConfig;		
	}	
	
	/**
	 * Builds and then starts the BusyStateActivity
	 */
	public static void startBusyActivity(Activity aParent)
	{				
		// Empty or null texts are replaced by brace-wrapped keys, which are then passed to
		// LocalizedStringManager in onCreate.
		if( BusyStateActivity.strTitle == null || BusyStateActivity.strTitle.equals("") )
		{
			 BusyStateActivity.strTitle       		 = "{BusyStateTitle}";
		}			
		if( BusyStateActivity.strInfoText == null || BusyStateActivity.strInfoText.equals(""))
		{
			 BusyStateActivity.strInfoText            = "{BusyStateInfoText}";
		}					
		if( BusyStateActivity.strActionText == null || BusyStateActivity.strActionText.equals(""))
		{
			 BusyStateActivity.strActionText             = "{BusyStateActionText}";
		}
		
		Intent i = new Intent(aParent, BusyStateActivity.class);
		aParent.startActivity(i);
	}		
	
	/**
	 * Sets the maximum progress and resets the current progress.
	 * 
	 * @param nSetMax the maximum progress.
	 */
	public static void setMaxProgress(long nSetMax) 
	{
		// Setting a new maximum also resets the current progress to 0, so call this before
		// increment or setCurrentProgress.
		nCurrProgress = 0;
		nMaxProgress  = nSetMax;
		if(LiveTuningUpdateManager.listener != null)
		{ LiveTuningUpdateManager.listener.onProgressChange(nCurrProgress); }
		
		update();
	}	
	/**
	 * Sets the step to increment the bar
	 * If setStep is not set then the step will be incremented at 1 as default(may be very slow for big files)
	 * @param nIncrement the increment step
	 */
	public static void setStep(long nIncrement)
	{
		// The step is in the same units as the maximum. reset() sets it back to 1.
		nStep = nIncrement;
	}	
	
	/**
	 * Increments the bar by the step set
	 */
	public static void increment() 
	{
		// There is no upper clamp, so overshooting the maximum makes the percent go above 100.
		nCurrProgress += nStep;
		if(LiveTuningUpdateManager.listener != null)
		{ LiveTuningUpdateManager.listener.onProgressChange(nCurrProgress); }
		update();
	}
	
	/**
	 * Sets the current progress to the specified amount, changes in size do not matter.
	 */
	public static void setCurrentProgress(long nSetProgress) 
	{
		nCurrProgress  = nSetProgress;
			
		
		if(LiveTuningUpdateManager.listener != null)
		{ LiveTuningUpdateManager.listener.onProgressChange(nCurrProgress); }
		
		update();
	}
		
	
	//********************************************************************************************
	// PRIVATE METHODS
	//********************************************************************************************	
	
	/**
	 * Formats a number to comma form for the UI
	 * 
	 * @return comma formated number
	 */
	static String commaFormat(int number)
	{		
		// Commas are inserted from the left whenever the count of digits still to come is a
		// multiple of three: 1234567 becomes "1,234,567". A leading minus sign counts as a digit,
		// so -123 becomes "-,123".
		String numberString 		= number + "";
		int numDigits 				= numberString.length();
		String commaString 			= "";
		
		for(int c = 0; c < numDigits; c++)
		{
			if(c > 0 && (numDigits-c)%3 == 0)
			{ commaString += ","; }
			commaString += numberString.charAt(c);
		}
		return commaString;
	}	
	
	/**
	 * Sets the current state
	 * @param NewState The new state
	 */
	public static void setState(eNLTStates NewState)
	{ 
		m_State = NewState;
		if(LiveTuningUpdateManager.listener != null)
		{ LiveTuningUpdateManager.listener.onStateChange(m_State); }
	} 

	/**
	 * Pauses the download and, if Wi-Fi is not connected, offers to open the Wi-Fi settings
	 */
	static void showWifiDialog()
	{
		mHandler.post( new Runnable(){

			public void run() 
			{LiveTuningUpdateManager.pauseDownload();
				// This assumes busyActivity is set. The dialog only appears when Wi-Fi is neither
				// connected nor connecting, and the download stays paused until "No" is chosen or
				// the screen resumes.
				ConnectivityManager connMgr = (ConnectivityManager)busyActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifiNetInfo 	= connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(!wifiNetInfo.isConnectedOrConnecting())
				{
					AlertDialog.Builder builder=new AlertDialog.Builder(busyActivity);
					builder.setPositiveButton(LocalizedStringManager.getLocalizedString("NLT_YES"), new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{busyActivity.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));}
					});
					builder.setNegativeButton(LocalizedStringManager.getLocalizedString("NLT_NO"), new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{LiveTuningUpdateManager.resumeDownload();
							dialog.dismiss();}
					});
					AlertDialog alert = builder.create();
					alert.setTitle(LocalizedStringManager.getLocalizedString("NLT_WIFI_TITLE"));
					alert.setMessage(LocalizedStringManager.getLocalizedString("NLT_WIFI_BODY"));
					alert.show();
				}
			}
		});

	}

	
	/**
	 * This starts the progress mode of the activity indicating entering 
	 * a downloading or installing state.
	 */
	public static void startProgress(final boolean download)
	{
		mHandler.post( new Runnable(){

			public void run() 
			{
				//************************************************
				//CHANGE  VISIBILITIES TO INDICATE PROGRESS 
				//************************************************	
				if(llHorizontalLayout != null)
				{llHorizontalLayout.setVisibility(View.GONE); }
				if(bButtonInternal != null)
				{bButtonInternal.setVisibility(View.GONE); }
				if(bButtonExternal != null)
				{bButtonExternal.setVisibility(View.GONE); }
				if(bButtonConfirm != null)
				{bButtonConfirm.setVisibility(View.GONE); }
				
				// A download that starts from CHECK_UPDATES is treated as optional. It shows the
				// cancel text and clears mandatoryUpdate, so the later install step can be
				// cancelled too.
				if(       download
					   && m_State == eNLTStates.CHECK_UPDATES )
				{
					if(tvActionText != null)
					{tvActionText.setVisibility(View.VISIBLE);}
					mandatoryUpdate = false;
				}

				if(download)
				{
					setState(eNLTStates.DOWNLOAD);
					if(tvInfoText != null)
	                {tvInfoText.setText(LocalizedStringManager.getLocalizedString("NLT_DOWNLOAD"));}
				}
				else
				{
					setState(eNLTStates.INSTALL);
					if(tvInfoText != null)
	                {tvInfoText.setText(LocalizedStringManager.getLocalizedString("NLT_INSTALL"));}
					// The install step only offers cancelling when the update was not mandatory.
					// mandatoryUpdate starts as true and only the download branch above clears it.
					if(!mandatoryUpdate)
					{
						if(tvActionText != null)
						{tvActionText.setVisibility(View.VISIBLE);}
					}
				}
				
				if(pbProgress != null)
				{pbProgress.setVisibility(View.VISIBLE);}
				if(tvProgressText != null)	
				{tvProgressText.setVisibility(View.VISIBLE);}
			}
		});	
		
	}	
	
	
	/**
	 * This method shows the dialog where the user 
	 * is allowed to pick an installation location
	 */
	public static void startChooseLocation(final long DiskSpace, final long FreeSpace, final long ExtFreeSpace)
	{
		mHandler.post( new Runnable(){
			public void run() 
			{	
				//************************************************
				//CHANGE  VISIBILITIES TO INDICATE PROGRESS 
				//************************************************				
				setState(eNLTStates.INSTALL);				
                if(tvInfoText != null)
                {                                     
                   String formatResource = LocalizedStringManager.getLocalizedString("NLT_INSTALL_CHOICE");
                   // Free and needed space are given in bytes and shown in KB, shifted the same
                   // way as the progress text. The localized format string must take three string
                   // arguments in this order: internal free, external free, needed.
                   String installDialog = String.format(formatResource, commaFormat((int)(FreeSpace>>10)), commaFormat((int)(ExtFreeSpace>>10)), commaFormat((int)(DiskSpace>>10)));
                   tvInfoText.setText(installDialog);
                }
                
				if(pbProgress != null)
				{pbProgress.setVisibility(View.GONE); }
				if(llHorizontalLayout != null)
				{llHorizontalLayout.setVisibility(View.VISIBLE);}
				if(bButtonInternal != null)
				{bButtonInternal.setVisibility(View.VISIBLE); }
				if(bButtonExternal != null)
				{bButtonExternal.setVisibility(View.VISIBLE); }
				if(bButtonConfirm != null)
				{bButtonConfirm.setVisibility(View.GONE); }
				if(tvProgressText != null)	
				{tvProgressText.setVisibility(View.GONE); }
			}
		});	
	}	
	
	/**
	 * Shows a message informing the user that they need
	 * to remove the usb cable.
	 */
	public static void startRemoveUSBDialog()
	{
		mHandler.post( new Runnable(){
			public void run() 
			{	
				//************************************************
				//CHANGE  VISIBILITIES TO INDICATE PROGRESS 
				//************************************************				
				setState(eNLTStates.HALTED);
				if(tvInfoText != null)
                {tvInfoText.setText(LocalizedStringManager.getLocalizedString("NLT_REMOVE_USB"));}
				if(pbProgress != null)
				{pbProgress.setVisibility(View.GONE); }
				if(llHorizontalLayout != null)
				{llHorizontalLayout.setVisibility(View.GONE);}
				if(bButtonInternal != null)
				{bButtonInternal.setVisibility(View.GONE);}
				if(bButtonExternal != null)
				{bButtonExternal.setVisibility(View.GONE);}
				if(bButtonConfirm != null)
				{bButtonConfirm.setVisibility(View.VISIBLE);}
				if(tvProgressText != null)	
				{tvProgressText.setVisibility(View.GONE);}
			}
		});	
	}
	
	/**
	 * Updates the progress dialog's bar based on the current
	 * stored progress.
	 */
	private static void update() 
	{
		// UI changes are posted through mHandler, so callers on any thread can drive the screen.
		// The work runs later on the thread mHandler was created on, which for a static Handler is
		// the thread that loaded this class.
		mHandler.post( new Runnable(){

			public void run() 
			{
				//************************************************
				//CALCULATE A PERCENTAGE DONE
				//************************************************	
				int percent		= (int)Math.floor((double)(nCurrProgress*100)/(double)nMaxProgress);
				
				//************************************************
				//CALCULATE A CONSERVATIVE KB SIZE
				//************************************************					
				int progKB	=(int)(nCurrProgress>>10);
				// Byte counts are shifted right by 10 to get whole KB, rounding down: 2047 bytes
				// becomes 1 KB. The int cast keeps only the low 32 bits of the shifted value.
				int maxKB	=(int)(nMaxProgress>>10);
				
				// A maximum under 1 KB is shown as 1 KB, and an empty current value is also raised
				// to 1, so the text reads "1 / 1 KB" rather than "0 / 0 KB".
				if(maxKB == 0)
				{ maxKB = 1; }				
				if(progKB == 0 && maxKB == 1)
				{progKB = 1;}
				
				//************************************************
				//FORMAT PROGRESS TEXT COMMA STYLE
				//************************************************					
				String cKB = commaFormat(progKB); 
				String cMKB = commaFormat(maxKB);
				
				
				
				//************************************************
				//UPDATE THE TEXT VIEW
				//************************************************								
				if(tvProgressText != null && nMaxProgress != 0)
				{ tvProgressText.setText( cKB + " / " + cMKB + " KB"); }
				//************************************************
				//UPDATE THE PROGRESS BAR
				//************************************************					
				if(pbProgress != null)
				{
					// The bar always runs from 0 to 100, so the percent value, not the byte count,
					// is what gets passed to setProgress.
					pbProgress.setMax(100);
					pbProgress.setVisibility(View.VISIBLE);
					pbProgress.setProgress(percent);
				}
			}
		});
	}	
	

	/** 
	 * This updates the progress bar indicating that the
	 * process is complete
	 **/
	public static void complete() 
	{
		mHandler.post( new Runnable(){

			public void run() 
			{	
				//************************************************
				//CHANGE  VISIBILITIES TO INDICATE PROGRESS 
				//************************************************				
				setState(eNLTStates.COMPLETE);
                if(tvInfoText != null)
                {tvInfoText.setText(LocalizedStringManager.getLocalizedString("NLT_COMPLETE") +"\n"+ LocalizedStringManager.getLocalizedString("NLT_UP_TO_DATE"));}
				if(pbProgress != null)
					{pbProgress.setVisibility(View.GONE);}
				if(llHorizontalLayout != null)
					{llHorizontalLayout.setVisibility(View.GONE);}
				if(bButtonInternal != null)
					{bButtonInternal.setVisibility(View.GONE);}
				if(bButtonExternal != null)
					{bButtonExternal.setVisibility(View.GONE);}
				if(bButtonConfirm != null)
					{bButtonConfirm.setVisibility(View.VISIBLE);}
				if(tvProgressText != null)	
					{tvProgressText.setVisibility(View.GONE); }
			}
		});	
	}
	/**
	 * This updates the progress bar indicating that the
	 * process is incomplete owing to insufficient space
	 **/
	public static void incomplete(final long nRequired, final String sOutOfMem) 
	{
		mHandler.post( new Runnable(){

			public void run() 
			{
				//************************************************
				//CHANGE  VISIBILITIES TO INDICATE PROGRESS 
				//************************************************				
				setState(eNLTStates.ERROR);
                if(tvInfoText != null)
                {                                     
                   String sFinal = commaFormat((int)(nRequired>>10));
                   String formatResource1 = sOutOfMem;
                   String formatResource2 = LocalizedStringManager.getLocalizedString("NLT_OUT_OF_MEM");
                   // The localized out-of-memory format takes the required KB first and the
                   // caller's sOutOfMem text second.
                   String installDialog = LocalizedStringManager.getLocalizedString("NLT_ABORTED") +"\n"+ String.format(formatResource2, sFinal, formatResource1);
                   tvInfoText.setText(installDialog);
                }
				if(pbProgress != null)
					{pbProgress.setVisibility(View.GONE);}
				if(llHorizontalLayout != null)
					{llHorizontalLayout.setVisibility(View.GONE);}
				if(bButtonInternal != null)
					{bButtonInternal.setVisibility(View.GONE);}
				if(bButtonExternal != null)
					{bButtonExternal.setVisibility(View.GONE);}
				if(bButtonConfirm != null)
					{bButtonConfirm.setVisibility(View.VISIBLE);}
				if(tvProgressText != null)	
					{tvProgressText.setVisibility(View.GONE); }
			}
		});		
	}
	
	/**
	 * This method can be used to display a custom error dialog with one own error message
	 * 
	 * @param sMessage  The error message
	 * @param ok The dialog's OnClick listener for the OK button
	 */
	public static void showCustomErrorDialog(String sMessage, final DialogInterface.OnClickListener ok )
	{
	    strErrorMessage = sMessage;
        // The listener travels on the runnable, while the message is read from the static field
        // when the runnable runs. A later setErrorMessage call before it runs changes the text
        // that is shown.
        CustomErrorDialogRunnable runButton = new CustomErrorDialogRunnable();
        runButton.clickListener = ok;
		mHandler.post( runButton);
	}	
	
    /**
     * This shows an error dialog with the current error message.
     */
    private static class CustomErrorDialogRunnable implements Runnable
    {
        public DialogInterface.OnClickListener clickListener = null;
        
        public void run()
        {
            // An empty message falls back to the interrupt text, and that text is stored back so
            // later screens show it too.
            if(strErrorMessage != null && !strErrorMessage.equals(""))
            {   
                NotificationUtil.showOKDialog( busyActivity, NuCore.getConfigInfo().MAIN_ICON,
                    LocalizedStringManager.getLocalizedString("NLT_ERROR"), strErrorMessage,  clickListener);}
            else
            {   
                strErrorMessage = LocalizedStringManager.getLocalizedString("NLT_UPDATE_INTERRUPT");
                NotificationUtil.showOKDialog( busyActivity, NuCore.getConfigInfo().MAIN_ICON,
                         LocalizedStringManager.getLocalizedString("NLT_ERROR"), strErrorMessage, clickListener);}
        }   
    }   
	
	/**
	 * This shows a message indicating the process has been aborted.
	 */
	public static void cancel()
	{	
	    // Clearing confirmOK here makes the next confirm tap count again.
	    confirmOK = false;
		mHandler.post( new Runnable(){

			public void run() 
			{
				//************************************************
				//CHANGE  VISIBILITIES TO INDICATE PROGRESS 
				//************************************************				
				setState(eNLTStates.ERROR);
                if(tvInfoText != null)
                {
                	// The same fallback as the custom error dialog applies: an empty message
                	// becomes the interrupt text and is kept.
                	if(strErrorMessage != null && !strErrorMessage.equals(""))
                	{tvInfoText.setText(LocalizedStringManager.getLocalizedString("NLT_ERROR") +"\n"+ strErrorMessage);}
                	else
                	{
                		strErrorMessage = LocalizedStringManager.getLocalizedString("NLT_UPDATE_INTERRUPT");
                		tvInfoText.setText(LocalizedStringManager.getLocalizedString("NLT_ERROR") +"\n"+ strErrorMessage);
                	}
                }
				if(pbProgress != null)
					{pbProgress.setVisibility(View.GONE);}
				if(llHorizontalLayout != null)
					{llHorizontalLayout.setVisibility(View.GONE);}
				if(bButtonInternal != null)
					{bButtonInternal.setVisibility(View.GONE);}
				if(bButtonExternal != null)
					{bButtonExternal.setVisibility(View.GONE);}
				if(bButtonConfirm != null)
					{bButtonConfirm.setVisibility(View.VISIBLE);}
				if(tvProgressText != null)	
 					{tvProgressText.setVisibility(View.GONE); }
				// Hiding the action text ends Back cancelling, since both Back handlers check for
				// it being visible.
				if(tvActionText != null)
				{tvActionText.setVisibility(View.INVISIBLE); }
			}
		});		
	}
	
	/**
	 * Stops the busy state activity reference, kills the layout.
	 */
	public static void stop()
	{
		//unset everything
		reset();
		tvTitle = null;	
		ivIcon = null;
		tvInfoText = null;
		pbProgress = null;
		llHorizontalLayout = null;
		bButtonInternal = null;
		bButtonExternal = null;
		bButtonConfirm = null;
		tvProgressText = null;
		tvActionText = null;
		// The listener is dropped, so a confirm tap that comes later reaches no one.
		listener = null;
		
		//finish the activity
		try 
		{	
			// finish() is called without a null check, so when busyActivity is null the exception
			// is swallowed. busyActivity itself is not cleared here.
			BusyStateActivity.busyActivity.finish(); 
		}
		catch( Exception e ) 
		{  }
	
	}		
	
	/**
	 * Sets error message
	 */
	public static void setErrorMessage(String sMessage)
	{
		strErrorMessage = sMessage;
	}

	/**
	 * Resets the BusyState Typed Vars
	 */
	static void reset()
	{
		// mandatoryUpdate, locationSet, confirmOK, m_bSDCardOK, m_State and busyConfig are not
		// reset here and carry over to the next run.
		strTitle      		= "";
		strInfoText			= "";
		strProgressText    	= "";
		strActionText		= "";
		nMaxProgress		= 0;
		nCurrProgress		= 0;
		nStep					= 1;
		strErrorMessage	= "";
		// Orientation 0 is applied by the next setRequestedOrientation call unless init() runs
		// again first.
		nOrientation		= 0;
	}

}
