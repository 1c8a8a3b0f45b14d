/*
 * Base type for the input controllers held by NwInputControllerLib. It stores the delegate, the
 * NWIC_Type the library matches on, the pause flag the library sets, and the element-to-key-code
 * map that subclasses fill. The remaining methods are defaults for subclasses to override.
 */
package com.zenlelor.input;

import java.util.HashMap;
import java.util.Map;

public abstract class NwInputController   
{
	
	protected NwInputControllerDelegate nwInputControllerDelegate = null;
	protected HashMap<NWIC_Element, Integer> hardwareToNwicMapping = null;
	protected  NWIC_Type nwControllerType;
	protected boolean isInputCallbacksExecutionPaused; 
	
	public NwInputController(NWIC_Type _nwControllerType, NwInputControllerDelegate _nwInputControllerDelegate)
	{
		nwInputControllerDelegate = _nwInputControllerDelegate;
		nwControllerType = _nwControllerType;
	}
	
	public HashMap<NWIC_Element, ?> getHardwareToNwicMapping()
	{
		return hardwareToNwicMapping;
	}
	
	public boolean isElementSupported(NWIC_Element nwicElement)
	{
		return false;
	}
	
	public ElementState getElementState(NWIC_Element nwicElement)
	{
		return new ElementState();
	}
	
	/**
	 * Linear scan returning the first element whose code equals hardwareButton, or NWIC_ILLEGAL.
	 * The map must already have been assigned by a subclass, and if two elements share a code the
	 * winner depends on HashMap order.
	 */
	public NWIC_Element getNwicMappingForHardwareButton(int hardwareButton)
	{
		for (Map.Entry<NWIC_Element, Integer> hardwareToNwicMappingEntry : hardwareToNwicMapping.entrySet())
		{
			if (hardwareButton == hardwareToNwicMappingEntry.getValue())
			{
				return hardwareToNwicMappingEntry.getKey();
			}
		}
		return NWIC_Element.NWIC_ILLEGAL;
	}
	
	public String getInputControllerName()
	{
		return null;
	}
	
	int getIdOfHwButtonName(String hwButtonName)
	{
		return -1;
	}
	
	public void setNwInputControllerDelegate(NwInputControllerDelegate _nwInputControllerDelegate)
	{
		nwInputControllerDelegate = _nwInputControllerDelegate;
	}
	
	public NwInputControllerDelegate getDelegate()
	{
		return nwInputControllerDelegate;
	}
	
	public void onResume()
	{
	}

	public void onPause() 
	{
	}
	
	public void onDestroy() 
	{
	}
}
