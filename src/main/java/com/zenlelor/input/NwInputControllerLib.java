/*
 * Keeps a static registry of installed NwInputController objects, at most one per concrete class,
 * and exposes everything through static methods. onCreate must run first, because it stores the
 * activity that addInputController passes to new controllers. Queries then find the first
 * installed controller of a given NWIC_Type. setPause and the lifecycle methods fan out to every
 * installed controller in insertion order.
 */
package com.zenlelor.input;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

public class NwInputControllerLib 
{
	public static boolean dpadGeneratesKeyEventOnMotionEvent = false; 
	public boolean isDebugLogEnabled;
	public int debugLogLevel;
	/**
	 * Null until onCreate assigns it.
	 */
	static private Activity mainActivity = null;
	/**
	 * Registry shared by all the static methods; lookups scan it in insertion order.
	 */
	static ArrayList<NwInputController> nwInputControllers = new ArrayList<NwInputController>(0);
	
	/**
	 * Builds a controller for a MOGA or HID type and hands it to the private overload. Other
	 * types, and HID below API 12 (HONEYCOMB_MR1), return false without constructing anything.
	 */
	public static boolean addInputController(NWIC_Type nwControllerType, View rootView , NwInputControllerDelegate nwInputControllerDelegate) 
	{
		boolean success = true;
		switch (nwControllerType) 
		{
			case NWIC_TYPE_MOGA:
				addInputController(new MogaNwInputController(nwControllerType, mainActivity, nwInputControllerDelegate));
				break;      
			case NWIC_TYPE_HID:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
				{
					addInputController(new HIDNwInputController(nwControllerType, mainActivity, rootView, nwInputControllerDelegate));
				}
				else
				{
					success = false;
				}
				break;
			default:
				success = false;
				break;
		}
		return success;
	}
	
	/**
	 * Removes the first controller of the type. With none installed the lookup gives null, and
	 * since the registry never holds null, remove returns false. Only the reference is dropped;
	 * the controller's onDestroy is not called here.
	 */
	public static boolean removeInputController (NWIC_Type nwControllerType) 
	{
		boolean success = nwInputControllers.remove(getInstalledInputController(nwControllerType));
		if (success)
		{
			NwicLog.d(NwInputControllerConstants.NWIC_LOG_TAG, String.format("addInputController: removed controller with  NWIC_Type: %s", nwControllerType));	
		}
		else
		{
			NwicLog.e(NwInputControllerConstants.NWIC_LOG_TAG, String.format("removeInputController: Error removing controller with  NWIC_Type: %s", nwControllerType));
		}
		return success;
	}

	public void startWirelessControllersDiscovery(NWIC_Type controllerToAbort) 
	{

	}

	public static void abortWirelessControllersDiscovery(NWIC_Type controllerToAbort) 
	{

	}

	/**
	 * Sets the flag that each installed controller checks before sending button and axis
	 * notifications.
	 */
	public static void setPause(boolean paused) 
	{
		NwicLog.d(NwInputControllerConstants.NWIC_LOG_TAG, String.format("NwInputControllerLib: setPause: %s", paused));	
		Iterator<NwInputController> iterator = nwInputControllers.iterator();
		while (iterator.hasNext())
		{
			NwInputController nwInputController = iterator.next();
			if (nwInputController != null)
			{
				nwInputController.isInputCallbacksExecutionPaused = paused;
			}
		}
	}

	/**
	 * False when no controller of the type is installed, otherwise that controller's own answer.
	 */
	public static boolean isSupportedInputController(NWIC_Type nwControllerType,NWIC_Element nwicElement) 
	{
		boolean isSupported = false;
		NwInputController nwInputController = getInstalledInputController(nwControllerType);
		if ((nwInputController == null))
		{

			isSupported = false; //default value
		}
		else
		{
	
			isSupported = nwInputController.isElementSupported(nwicElement);
		}
		return isSupported;
	}

	/**
	 * With no controller of the type installed, a freshly built default ElementState is returned.
	 */
	public static ElementState getStateOfController(NWIC_Type nwControllerType, NWIC_Element nwickElement)
	{
		NwInputController nwInputController = getInstalledInputController(nwControllerType);
		
		if (nwInputController == null)
			return new ElementState();
		else
			return nwInputController.getElementState(nwickElement);
	}

	public static String getLibVersion()
	{
		return NwInputControllerConstants.NW_INPUT_CONTROLLER_LIB_VERSION;
    }
	
	public static boolean isHidControllerConnected() 
	{
		boolean result = false;
		NwInputController nwInputController = getInstalledInputController(NWIC_Type.NWIC_TYPE_HID);
		
		if  (nwInputController !=  null &&
			 nwInputController instanceof HIDNwInputController)
		{
			result = ((HIDNwInputController)nwInputController).isControllerConnected();
			
		}
		return result;
	}
		
	/**
	 * Returns the first registered controller whose NWIC_Type matches, or null. Every query here
	 * and the device callbacks of NwInputListenerV16 go through it.
	 */
	public static NwInputController getInstalledInputController(NWIC_Type controller_to_remove)
	{
		NwInputController nwInputController_to_remove = null;
	
		Iterator<NwInputController> iterator = nwInputControllers.iterator();
		
		while (iterator.hasNext())
		{
			NwInputController nwInputController = iterator.next();
			if (nwInputController.nwControllerType == controller_to_remove)
			{
				nwInputController_to_remove = nwInputController;
				break;
			}
		}
		return nwInputController_to_remove;
	}
	
	/**
	 * Rejects null and any controller whose class name already appears in the registry. For
	 * example, a second MOGA add counts one existing MogaNwInputController and returns false,
	 * leaving the list unchanged. The check is per class, not per NWIC_Type.
	 */
	private static boolean addInputController(NwInputController nwInputControllerToAdd)
	{
		boolean success;

		if (nwInputControllerToAdd == null)
		{
			success = false;
		}
		else 
		{
			success = false;
			// avoid adding more than one NwInputController instance for every derived class
			int countInstances = 0;
			Iterator<NwInputController> iterator = nwInputControllers.iterator();
			String className = nwInputControllerToAdd.getClass().getName();
			while (iterator.hasNext())
			{
				if (iterator.next().getClass().getName().equals(className))
				{
					countInstances++;
				}
			}
			if (countInstances == 0)
			{
				success = nwInputControllers.add(nwInputControllerToAdd);
			}
		}
		return success;
	}
		
	// should be called when Activity.onCreate is called
	public static void onCreate(Activity mainActivity) 
	{
		NwInputControllerLib.mainActivity = mainActivity;
	}

	// should be called when Activity.onResume is called
	public static void onResume()
	{
		// Forwards to each installed controller; for MogaNwInputController this resumes the
		// controller and refreshes its cached connection, version and axes.
		Iterator<NwInputController> iterator = nwInputControllers.iterator();
		while (iterator.hasNext())
		{
			iterator.next().onResume();
		}
	}

	// should be called when Activity.onPause is called
	public static void onPause()
	{
		Iterator<NwInputController> iterator = nwInputControllers.iterator();
		while (iterator.hasNext())
		{
			iterator.next().onPause();
		}
	}

	// should be called when Activity.onDestroy is called
	public static void onDestroy()
	{
		Iterator<NwInputController> iterator = nwInputControllers.iterator();
		while (iterator.hasNext())
		{
			iterator.next().onDestroy();
		}
	}
	
	/**
	 * Returns controllerType itself when the installed controller is connected with that product
	 * state, else -1. For example, with a Pro connected, asking for 1 gives 1 and asking for 0
	 * gives -1.
	 */
	public static int getMogaControllerConnected(int controllerType)
	{

		int mogaControllerConnectedType = -1;
		
		NwInputController nwInputController = getInstalledInputController (NWIC_Type.NWIC_TYPE_MOGA);

		 if   ((nwInputController == null) || 
			   (!(nwInputController instanceof MogaNwInputController)))
		 {
			 //default value
		 }
		 else
		 {
			 boolean isMogaPocketConnected = ((MogaNwInputController)nwInputController).isMogaControllerConnected(controllerType);
			 mogaControllerConnectedType =  (isMogaPocketConnected)? controllerType : -1; 
		 }
		
		return mogaControllerConnectedType;
	}
	
	public static String getInputControllerName(NWIC_Type nwControllerType)
	{
		String inputControllerName = null;
		NwInputController nwInputController = getInstalledInputController (nwControllerType);
		
		if (nwInputController != null)
		{
			inputControllerName = nwInputController.getInputControllerName();
		}

		return inputControllerName;
	}

	/**
	 * -1 when no MOGA controller is installed, otherwise that controller's getMogaControllerType
	 * result.
	 */
	public static int getMogaControllerType() 
	{
		int mogaType = -1;
	
		NwInputController nwInputController = getInstalledInputController (NWIC_Type.NWIC_TYPE_MOGA);

		 if   ((nwInputController == null) || 
			   !(nwInputController instanceof MogaNwInputController))
		 {
			 //default value
		 }
		 else
		 {
			 mogaType =  ((MogaNwInputController)nwInputController).getMogaControllerType();
		 }

		return mogaType;
	}

	public static void setDpadGeneratesKeyEventOnMotionEvent(boolean libSetting)
	{
		dpadGeneratesKeyEventOnMotionEvent = libSetting;
	}
}
