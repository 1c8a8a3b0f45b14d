package com.zenlelor.nusdk.marketrating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.zenlelor.nusdk.core.Config;
import com.zenlelor.nusdk.core.NuBooleanCallBack;
import com.zenlelor.nusdk.core.NuCore;
import com.zenlelor.nusdk.core.NuError;
import com.zenlelor.util.LocalizedString.LocalizedStringManager;
import com.zenlelor.util.log.UtilLog;

/**
 * Singleton that counts rating-trigger events, prompts the user to rate the app once the count
 * reaches a threshold, and persists the user's choice in SharedPreferences.
 */
public final class MarketRating {

    private NuBooleanCallBack          m_MRCB                 = null;
    /**
     * savedData mirrors what was last written to preferences. currentData is the live state that
     * every decision reads.
     */
    private StateData                  savedData              = new StateData();
    private StateData                  currentData            = new StateData();
    private boolean                    initialized            = false;
    private String                     packNameToUse          = null;
    private Config.eMarket             marketToRateIn         = Config.eMarket.Unknown;
    public  PromptInfo                 promptInfo             = new PromptInfo();
    /**
     * Counts dialogs that are showing. It is incremented in showPrompt and decremented on dismiss,
     * and it blocks a second prompt while it is above zero.
     */
    private int                        promptInProgress       = 0;

    /** Name of the file that the persisted states will be stored in. 
     * The values stored in this file are as follows
     * PREFKEY_WAS_RATED, PREFKEY_CHOSE_NO, PREFKEY_CHOSE_LATER, PREFKEY_CHOSE_YES, PREFKEY_RATING_EVENT_COUNT, PREFKEY_EVENTS_TO_PROMPT
     */
    public static final String PREF_FILE_NAME                 = "PREF_FILE_MARKET_RATING";
    /** Flag key that gets stored when the user has rated the game in the market */
    public static final String PREFKEY_WAS_RATED              = "PREFKEY_WAS_RATED"; 
    /** Flag key that gets stored when the user chose to never rate the game in the market */
    public static final String PREFKEY_CHOSE_NO               = "PREFKEY_CHOSE_NO";
    /** Flag key that gets stored when the user chose to rate later */
    public static final String PREFKEY_CHOSE_LATER            = "PREFKEY_CHOSE_LATER";
    /** Flag key that gets stored when the user chose to rate */
    public static final String PREFKEY_CHOSE_YES              = "PREFKEY_CHOSE_YES";
    /** Value key under which the current event count gets stored and later restored */
    public static final String PREFKEY_EVENT_COUNT            = "PREFKEY_RATING_EVENT_COUNT";
    /** Value key under which the event count that brings up the prompt gets stored */
    public static final String PREFKEY_EVENTS_TO_PROMPT       = "PREFKEY_EVENTS_TO_PROMPT";

    /** enum for tracking the users disposition as to wether they wish to rate the game. states are Unknown, Normal, WasRated, ChoseNotTo, ChoseLater */
    public static enum eStatus
    {
        Unknown, Normal, WasRated, ChoseNotTo, ChoseLater
    };

    /** Holds the persisted rating state and counts
     *   
     */
    private static class StateData
    {
        public boolean wasRated            = false; // Set when the user has rated the game in the market
        public boolean choseNo             = false; // Set when the user chose to never rate the game in the market
        public boolean choseLater          = false; // Set when the user chose to rate later
        public boolean choseYes            = false; // Set when the user chose to rate
    
        public int     eventCount          = 0;     // Current event count
        public int     eventCountToPrompt  = 3;     // Event count at which the prompt is shown

        public void copy( StateData otherData ) {
            this.wasRated           = otherData.wasRated;
            this.choseNo            = otherData.choseNo;
            this.choseLater         = otherData.choseLater;
            this.choseYes           = otherData.choseYes;
            this.eventCount         = otherData.eventCount;
            this.eventCountToPrompt = otherData.eventCountToPrompt;
        }
    };

    /** Contains variables that hold text that is to be used in the prompt */
    public static class PromptInfo
    {
    
        /** Dialog button id of the Yes button */
        static final int               BUTTON_YES                  = DialogInterface.BUTTON1; 
        /** Dialog button id of the No button */
        static final int               BUTTON_NO                   = DialogInterface.BUTTON2; 
        /** Dialog button id of the Later button */
        static final int               BUTTON_LATER                = DialogInterface.BUTTON3; 
        /** Simple String of the name Market Rating */
        public        String           title                       = "Market Rating";

        /** Simple String of what the prompt will ask the user */
        public        String           messageText                 = "Would you like to rate the game?";
        
        /** Simple String of what the Yes button will display in the prompt. Default value is set to "Yes" */
        public        String           buttonYesCaption            = "Yes";
        
        /** Simple String of what the No button will display in the prompt. Default value is set to "No" */
        public        String           buttonNoCaption             = "No";
        
        /** Flag value that displays the option to Rate Later if true */
        public        boolean          showButtonLater             = false;
        
        /** Simple String of what the Later button will display in the prompt. Default value is set to "Later" */
        public        String           buttonLaterCaption          = "Later";
    }

    public class PromptDialogOnClickListener implements DialogInterface.OnClickListener
    {
        Activity promptActivity = null;

        PromptDialogOnClickListener( Activity activity )
        {
            promptActivity = activity;
        }

        /**
         * Any button other than Yes or No counts as Later. The event count is reset after every
         * choice. When Yes is pressed, choseYes is saved and then sendToMarket also sets wasRated.
         */
        @Override public void onClick( DialogInterface dialog, int which )
        {
            if( which == PromptInfo.BUTTON_YES )
            {
                setChoseYes( true );
                sendToMarket( promptActivity );
            }
            else if( which == PromptInfo.BUTTON_NO )
            {
                setChoseNo( true );
            }
            else
            {
                setChoseLater( true );
            }
            resetEventCount();
        }
    }

    private class PromptDialogOnDismissListener implements DialogInterface.OnDismissListener
    {
        MarketRating parent = null;

        PromptDialogOnDismissListener( MarketRating parentRef )
        {
            parent = parentRef;
        }

        @Override public void onDismiss( DialogInterface dialog )
        {
            // Decremented on every dismiss, including when the user backs out without pressing a
            // button.
            parent.promptInProgress--;
        }
    }

    private MarketRating()
    {
    }

    private static MarketRating instance;

    /**
     * Created lazily, without synchronization. init() reads SharedPreferences, so NuCore's
     * application must already be available the first time this is called.
     */
    public static MarketRating getInstance()
    {
        if( instance == null )
        {
            instance = new MarketRating();
            instance.init();
        }
        return instance;
    }

    @Override public Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException(); // singleton
    }

    
    /** Sets the parameters and initializes the Market Rating UI
     * 
     * @param packName
     *            Name of the android package. This is used in the construction of the url to rate the game
     * @param market
     *            This enum is used in combination with packName to construct the url to rate the game. There is the option to set this to 'Unknown' and it will be figured out based on how the program was installed
     * @return
     *         A NuError object is returned when results need to be displayed for debugging
     */
    public NuError init( String packName, Config.eMarket market )
    {
        packNameToUse  = packName;
        marketToRateIn = market;
        return init();
    }

    /** Initializes the Market Rating UI
     * 
     * @return
     *         A NuError object is returned when results need to be displayed for debugging
     */
    public NuError init()
    {
        // initialized becomes true only if the restore produced no error.
        NuError results = restoreData();
        if( results == null )
        {
            initialized = true;
        }
        return results;
    }

    /** Sets the name of the Android Package that the market rating feature will attempt to send the user to when they want to rate the game
     * 
     * @param packName
     *            Android Package Name
     */
    public void setPackageNameToUse( String packName )
    {
        packNameToUse = packName;
    }

    /** Defines what market the rating feature will attempt to send the user to when they want to rate the game. Default is Unknown
     * 
     * @param market
     *            eMarket enum of which market is to be used when the rating feature will attempt to send the user to
     */
    public void setMarketToRateIn( Config.eMarket market )
    {
        marketToRateIn = market;
    }

    /** Sets the texts that will be displayed in the prompt for Market Rating
     * @param promptInfo
     */
    public void setPromptInfo( PromptInfo promptInfo )
    {
        this.promptInfo = promptInfo;
    }

    /**
     * Lets the host veto a prompt. With no callback set, prompting is always allowed.
     */
    protected boolean marketRatingPromptCB()
    {
        if( m_MRCB != null )
        {
            return m_MRCB.invoke();
        }
        else
        {
            return true;
        }
    }

    public void setMarketRatingPromptCallback( NuBooleanCallBack callback )
    {
        m_MRCB = callback;
    }

    /** Displays a generic prompt asking the user their decision over rating the game or not
     * 
     * @param appCon
     *            current context of the android application
     * @return
     *         NuError if a prompt is already in progress
     */
    public NuError showPrompt( Activity appCon )
    {
        if( promptInProgress > 0 )
        {
            // only one at a time.
            NuError err = new MarketRatingErrors.PromptAlreadyInProgress();
            NuCore.notifyErrorListener( err );
            return err;
        }

        // When the host vetoes, null is returned with no error, the same as a shown prompt.
        if( !marketRatingPromptCB() )
        {
            return null;
        }
        // Incremented before the dialog exists, so the dismiss listener attached below is what
        // brings the count back down.
        promptInProgress++;
        NuError results = null;
        AlertDialog.Builder builder = new AlertDialog.Builder( appCon );
        AlertDialog promptDialog = builder.create();
        promptDialog.setTitle( LocalizedStringManager.getLocalizedString( promptInfo.title ) );
        promptDialog.setMessage( LocalizedStringManager.getLocalizedString( promptInfo.messageText ) );
        promptDialog.setButton( PromptInfo.BUTTON_YES, LocalizedStringManager.getLocalizedString( promptInfo.buttonYesCaption ), new PromptDialogOnClickListener( appCon ) );
        if( promptInfo.showButtonLater )
        {
            promptDialog.setButton( PromptInfo.BUTTON_LATER, LocalizedStringManager.getLocalizedString( promptInfo.buttonLaterCaption ), new PromptDialogOnClickListener( appCon ) );
        }
        promptDialog.setButton( PromptInfo.BUTTON_NO, LocalizedStringManager.getLocalizedString( promptInfo.buttonNoCaption), new PromptDialogOnClickListener( appCon ) );        
        promptDialog.setOnDismissListener( new PromptDialogOnDismissListener( this ) );
        promptDialog.show();
        return results;
    }

    /** Checks the event count against the event count to prompt. Returns true if the status is Normal and eventCount >= eventCountToPrompt
     * 
     * @return
     *          This is the main logic that determines when we should prompt the user if they would like to rate the game or not
     */
    public boolean shouldPrompt()
    {
        // Only the Normal status allows prompting. getStatus treats choseYes as Normal, so a user
        // who pressed Yes but has not been marked rated can still be prompted.
        return ( ( getStatus() == eStatus.Normal ) && ( currentData.eventCount >= currentData.eventCountToPrompt ) );
    }

    /** Sends the user to the market so that they can actually rate the game in the market. This overloaded method finds the package name and market automatically  */
    public NuError sendToMarket( Activity appCon )
    {
        return sendToMarket( appCon, whichPackageName( appCon ), whichMarket( appCon ) );
    }

    /** Sends the user to the market so that they can actually rate the game in the market. This overloaded method sends the user to the specified market and finds which package we are currently running from  */
    public NuError sendToMarket( Activity appCon, Config.eMarket whichMarket )
    {
        return sendToMarket( appCon, whichPackageName( appCon ), whichMarket );
    }

    /** Sends the user to the market so that they can actually rate the game in the market. This overloaded method sends the user to the rating url created with the given package name and finds the market automatically  */
    public NuError sendToMarket( Activity appCon, String whichPackage )
    {
        // The package argument is used as given. The market comes from the configured value or
        // from the installer, and Unknown is rejected here with an error.
        NuError ret = null;
        Config.eMarket whichMarket = whichMarket( appCon );
        if( whichMarket == Config.eMarket.Unknown )
        {
            ret = new MarketRatingErrors.InvalidMarket();
            NuCore.notifyErrorListener( ret );
        }
        else
        {
            ret = sendToMarket( appCon, whichPackage, whichMarket );
        }
        return ret;
    }

    /** Sends the user to the market so that they can actually rate the game in the market. This overloaded method sends the user to the rating url created with the parameter  */
    public NuError sendToMarket( Activity appCon, String whichPackage, Config.eMarket whichMarket )
    {
        NuError ret = null;
        if( whichMarket == Config.eMarket.Unknown )
        {
            ret = new MarketRatingErrors.InvalidMarket( "" );
            NuCore.notifyErrorListener( ret );
        }
        else if( whichMarket == Config.eMarket.Tmobile )
        {
            ret = new MarketRatingErrors.NotImplemented( "Tmobile market is not implemented" );
            NuCore.notifyErrorListener( ret );
        }
        else if( whichMarket == Config.eMarket.Vcast )
        {
            ret = new MarketRatingErrors.NotImplemented( "Vcast market is not implemented" );
            NuCore.notifyErrorListener( ret );
        }
        else
        {
            // The rating URL is the market's prefix with the package name appended. NEW_TASK
            // allows the activity to be started outside an existing task.
            Uri marketUri = Uri.parse( whichMarket.getUrlForRating() + whichPackage );
            UtilLog.d( "MARKET_RATING", "Sending to market : " + marketUri.toString() );
            Intent goToMarket = new Intent( Intent.ACTION_VIEW, marketUri );
            goToMarket.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            try {
                appCon.startActivity( goToMarket );
            } catch( ActivityNotFoundException e ) {
                ret = new MarketRatingErrors.InvalidMarket( "No application can open " + marketUri );
                NuCore.notifyErrorListener( ret );
                return ret;
            }
            
            // The app is marked rated as soon as the store is opened, whether or not the user
            // leaves a rating. notifyErrorListener receives the save result, which is null on
            // success.
            ret = setWasRated( true ); 
            NuCore.notifyErrorListener( ret );
            
            
        }
        return ret;
    }

    /** Returns packNameToUse if not null. Otherwise returns the package name of the given activity  */
    public String whichPackageName( Activity appCon )
    {
        return ( packNameToUse != null ) ? packNameToUse : appCon.getPackageName();
    }
    
    /** Returns marketToRateIn if not unknown. Otherwise it calls detectInstallMarket(appCon) */
    public Config.eMarket whichMarket( Activity appCon )
    {
        return ( marketToRateIn != Config.eMarket.Unknown ) ? marketToRateIn : detectInstallMarket( appCon );
    }

    /** Detects the market the application was installed from using the installer package name
     * 
     * @param appCon
     * @return
     *         Google or Amazon if detected, otherwise Unknown
     */
    public static Config.eMarket detectInstallMarket( Activity appCon )
    {
        Config.eMarket rvl = Config.eMarket.Unknown;

        // The installer name is null for sideloaded installs, which gives Unknown with no error
        // reported.
        String installerPackage = appCon.getPackageManager().getInstallerPackageName( appCon.getPackageName() );
        if( installerPackage != null )
        {
            // Matches only the all-lowercase, capitalized, or all-caps spelling as a substring.
            // Google is checked first, so a name containing both words maps to Google.
            if( installerPackage.contains( "google" ) || installerPackage.contains( "Google" ) || installerPackage.contains( "GOOGLE" ) )
            {
                rvl = Config.eMarket.Google;
            }
            else if( installerPackage.contains( "amazon" ) || installerPackage.contains( "Amazon" ) || installerPackage.contains( "AMAZON" ) )
            {
                rvl = Config.eMarket.Amazon;
            }
            else
            {
                NuCore.notifyErrorListener( new MarketRatingErrors.InvalidMarket( "The market this application was download from is not supported." ) );
            }
        }
        return rvl;
    }

    /** Resets the user choices (wasRated, choseLater, choseNo, choseYes) to their default values of false and saves them. You want to use this if you intend for the user to be able to get back in and leave a new rating for the titled app
     * 
     * @return
     *         A NuError object is returned when results need to be displayed for debugging
     */
    public NuError resetUserChoice()
    {
        // The event count and the prompt threshold are kept; only the four choice flags go back to
        // their defaults.
        StateData def = new StateData();
        currentData.wasRated = def.wasRated;
        currentData.choseLater = def.choseLater;
        currentData.choseNo = def.choseNo;
        currentData.choseYes = def.choseYes;
        return saveData();
    }

    /** Will remove both saved data and in memory data and replace them with defaults. This will also set eventCountToPrompt to the default of 3 
     * 
     * @return
     *         A NuError object is returned when results need to be displayed for debugging
     */
    public NuError resetData()
    {
        // After the prefs are cleared, restoreData loads the StateData defaults, which gives count
        // 0 and threshold 3.
        wipeSavedData();
        return restoreData();
    }

    /** This will remove the saved data for wasRated, choseNo, choseLater, choseYes, eventCount, and eventCountToPrompt */
    public void wipeSavedData()
    {
        SharedPreferences settings = NuCore.getApplication().getSharedPreferences( PREF_FILE_NAME, 0 );
        SharedPreferences.Editor edit = settings.edit();
        
        edit.clear();
        edit.commit();
    }

    /** This method will put the current state and count of the market rating functionality away for later. This data will last if the program is closed and reopened at a later point from the 'restoreData' method 
     * 
     * @return A NuError object is returned when saving the data fails for some reason 
     */
    NuError saveData()
    {
        NuError ret = null;
        // Mode 0 is MODE_PRIVATE. Every field is written and committed together, so preferences
        // always hold the full current state.
        SharedPreferences prefrences = NuCore.getApplication().getSharedPreferences( PREF_FILE_NAME, 0 );
        SharedPreferences.Editor edit = prefrences.edit();

        this.savedData.eventCount = currentData.eventCount;
        edit.putInt( PREFKEY_EVENT_COUNT, currentData.eventCount );
        this.savedData.eventCount = currentData.eventCount;
        edit.putInt( PREFKEY_EVENTS_TO_PROMPT, currentData.eventCountToPrompt );
        this.savedData.choseNo = currentData.choseNo;
        edit.putBoolean( PREFKEY_CHOSE_NO, this.savedData.choseNo );
        this.savedData.choseLater = currentData.choseLater;
        edit.putBoolean( PREFKEY_CHOSE_LATER, this.savedData.choseLater );
        this.savedData.choseYes = currentData.choseYes;
        edit.putBoolean( PREFKEY_CHOSE_YES, this.savedData.choseYes );
        this.savedData.wasRated = currentData.wasRated;
        edit.putBoolean( PREFKEY_WAS_RATED, this.savedData.wasRated );

        // commit() is synchronous and returns false on failure. On failure, savedData has already
        // been updated even though disk has not.
        if( !edit.commit() )
        {
            ret = new MarketRatingErrors.NoStoredData( "Save Data Failed to Commit" );
            NuCore.notifyErrorListener( ret );
        }
        return ret;
    }

    /** This will attempt to restore the state and counts data that was last saved. This data will last if the program is closed and reopened at a later point
     * 
     * @return
     *         A NuError object is returned if the Class Cast Exception was caught
     */
    NuError restoreData()
    {
        NuError ret = null;
        SharedPreferences prefs = NuCore.getApplication().getSharedPreferences( PREF_FILE_NAME, 0 );
        // Missing keys fall back to the defaults of a fresh StateData.
        savedData = new StateData();
        try
        {
            this.savedData.eventCount           = prefs.getInt( PREFKEY_EVENT_COUNT,            savedData.eventCount );
            this.savedData.eventCountToPrompt   = prefs.getInt( PREFKEY_EVENTS_TO_PROMPT,      savedData.eventCountToPrompt );
            this.savedData.choseNo              = prefs.getBoolean( PREFKEY_CHOSE_NO,           savedData.choseNo );
            this.savedData.choseLater           = prefs.getBoolean( PREFKEY_CHOSE_LATER,        savedData.choseLater );
            this.savedData.choseYes             = prefs.getBoolean( PREFKEY_CHOSE_YES,          savedData.choseYes );
            this.savedData.wasRated             = prefs.getBoolean( PREFKEY_WAS_RATED,          savedData.wasRated );
            // currentData is replaced only if every read succeeded. On a ClassCastException, the
            // in-memory state keeps its earlier values.
            this.currentData.copy( savedData );
        }
        catch( ClassCastException cce )
        {
            cce.printStackTrace();
            ret = new MarketRatingErrors.NoStoredData( "Data failed to be restored to from save. Class Cast Exception." );
            NuCore.notifyErrorListener( ret );
        }

        return ret;
    }

    /**
     * Set flag that the user has rated the game
     * @param was
     *            Flag value of whether the user has rated the game
     * @return
     *            Returns NuError if the flag for having rated the game fails for some reason
     */
    public NuError setWasRated( boolean was )
    {
        this.currentData.wasRated = was;
        return saveData();
    }

    /**
     * @return
     *         Returns the flag value for whether the user has rated the game or not
     */
    public boolean getWasRated()
    {
        return currentData.wasRated;
    }

    /** 
     * Set flag that the user has agreed to rate the game
     * @param yes
     *            Flag value of whether the user has chosen to rate the game
     * @return
     *            Returns NuError if the flag for having rated the game fails for some reason
     */
    public NuError setChoseYes( boolean yes )
    {
        this.currentData.choseYes = yes;
        return saveData();
    }

    /**
     * @return
     *         Returns the flag value for whether the user has chosen to rate the game or not
     */
    public boolean getChoseYes()
    {
        return currentData.choseYes;
    }

    /** 
     * Set flag that the user has chosen to rate later
     * @param later
     *            Flag value of whether the user has chosen to rate the game later
     * @return
     *            Returns NuError if the flag for having chosen to rate the game later fails for some reason
     */
    public NuError setChoseLater( boolean later )
    {
        this.currentData.choseLater = later;
        return saveData();
    }

    /**
     * @return
     *         Returns the flag value for whether the user has chosen to rate the game later or not
     */
    public boolean getChoseLater()
    {
        return currentData.choseLater;
    }

    /** 
     * Set flag that the user has chosen to disregard rating the game
     * @param no
     *            Flag value of whether the user has chosen to disregard rating the game
     * @return
     *            Returns NuError if the flag for having chosen to disregard the game fails for some reason
     */
    public NuError setChoseNo( boolean no )
    {
        this.currentData.choseNo = no;
        return saveData();
    }

    boolean getChoseNo()
    {
        return currentData.choseNo;
    }
    
    /** Increases the current event count. If this current event count reaches the eventCountToPrompt and an activity is given, this method prompts the user regarding rating the game */
    public NuError incrementEventCount( Activity appCon )
    {
        NuError ret = null;
        // A user who chose No or has already rated is never counted or prompted again. choseLater
        // does not block counting here.
        if( currentData.choseNo )
        {
            ret = new MarketRatingErrors.UserChoseNotToRate();
            NuCore.notifyErrorListener( ret );
        }
        else if( getWasRated() )
        {
            ret = new MarketRatingErrors.AlreadyRated();
            NuCore.notifyErrorListener( ret );
        }
        else
        {
            currentData.eventCount++;
            ret = saveData();
            if( ret != null )
            {
                NuCore.notifyErrorListener( ret );
            }
            else
            {
                // The prompt is attempted on every increment once the count reaches the threshold.
                // showPrompt ignores the attempt while a dialog is already open, and no dialog is
                // shown when appCon is null.
                if( appCon != null && currentData.eventCount >= currentData.eventCountToPrompt )
                {
                    showPrompt( appCon );
                }
                // This is reported only once the count is past the threshold. For threshold 3,
                // counts 4 and above return this error, while count 3 returns null.
                if( currentData.eventCount > currentData.eventCountToPrompt )
                {
                    ret = new MarketRatingErrors.EventCountExceedsCountToPrompt();
                }
                
                // Called even when ret is null.
                NuCore.notifyErrorListener( ret );
            }
        }
        return ret;
    }

    /** Resets the event count to zero */
    public NuError resetEventCount()
    {
        currentData.eventCount = 0;
        return saveData();
    }

    /** Returns the event count  */
    public int getEventCount()
    {
        return currentData.eventCount;
    }

    /** Sets the value of when the user should be prompted regarding rating the game. 
     *  @param to
     *          Integer event count
     *  @return
     *          Returns the error if something bad happens
     */
    public NuError setEventCountToPrompt( int to )
    {
        NuError ret = null;
        // The new threshold is saved even when it is below the current count. In that case the
        // error is returned after the save, and a prompt becomes eligible on the next increment.
        currentData.eventCountToPrompt = to;
        ret = saveData();
        if( ret != null )
        {
            NuCore.notifyErrorListener(ret);
        }
        else if( to < currentData.eventCount )
        {
            ret = new MarketRatingErrors.EventCountExceedsCountToPrompt();
            NuCore.notifyErrorListener( ret );
        }
        return ret;
    }

    /** Returns the to value for the eventCountToPrompt so that you can check the value without having to retrieve it from the SharedPreferences */
    public int getEventCountToPrompt()
    {
        return currentData.eventCountToPrompt;
    }

    /** Returns the status of the player as to whether they have rated the game or not */
    public eStatus getStatus()
    {
        // Priority order is wasRated, then choseNo, then choseLater. choseYes by itself still maps
        // to Normal.
        return ( ( currentData.wasRated  ) ? eStatus.WasRated 
               : ( ( currentData.choseNo ) ? eStatus.ChoseNotTo 
               : ( ( currentData.choseLater ) ? eStatus.ChoseLater 
               : eStatus.Normal ) ) ); 
    }
    
    
}
