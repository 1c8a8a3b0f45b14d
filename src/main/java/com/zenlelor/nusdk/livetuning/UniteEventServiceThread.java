/*
 * Runs forever as the delivery loop for UniteEventManager, reading and writing its static fields
 * directly. Each attempt takes one event off the queue, unless one is already pending retry, and
 * sends it. On failure it keeps the event and lengthens the wait before the next attempt.
 */
package com.zenlelor.nusdk.livetuning;

final class UniteEventServiceThread extends Thread {
    UniteEventServiceThread( String strInput ){
        super(strInput);
    }
        @Override public void run() {
            while( true ) {
                if( UniteEventManager.m_bTrySendingEvents == true ) {
                    // Grab event
                    if( UniteEventManager.m_pEventQueue.peek() != null 
                     && UniteEventManager.m_pCurrentEvent == null ) {
                        UniteEventManager.m_pCurrentEvent = UniteEventManager.m_pEventQueue.poll();                    
                    }
                    if( UniteEventManager.m_pCurrentEvent != null ) {
        
                        int eventSendError = UniteEventManager.m_pCurrentEvent.sendEvent();
        
                        // -1 is treated as delivered: the event is dropped and the wait shrinks to
                        // 2500 ms. Any other code keeps the event for retry and adds 5000 ms to
                        // the wait.
                        if( eventSendError == -1 ) {
                            UniteEventManager.m_lBackoff = UniteEventManager.BACKOFF_INCREMENT_EVENT/2;
                            UniteEventManager.m_pCurrentEvent = null; // Nullify this event so that we can fetch the next one later
                        } else {
                            UniteEventManager.m_lBackoff += UniteEventManager.BACKOFF_INCREMENT_EVENT;
                            // Starting from 5000 ms, the seventh straight failure reaches 40000
                            // ms, which exceeds 35000 ms and saves the queue. Every later failure
                            // saves it again, since only a -1 result lowers the backoff.
                            if( UniteEventManager.m_lBackoff > (7L * UniteEventManager.BACKOFF_INCREMENT_EVENT) ) {
                                UniteEventManager.saveQueue(); // Save because our backoff has surpassed the threshold
                            }
                        }
                    }
                    UniteEventManager.m_bTrySendingEvents = false;
                } else {
                    try {
                        // Waking re-arms sending, so a pause set by saveQueue lasts only one
                        // sleep.
                        Thread.sleep( UniteEventManager.m_lBackoff );
                        UniteEventManager.m_bTrySendingEvents = true;
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }
