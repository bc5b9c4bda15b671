/*
 * Callback receiving a chosen file and an event for returning.
 */
package com.velsator.menu.set;

import com.velsator.menu.Event;
import com.velsator.objects.FileEntity;

public interface FileSelectedEvent {
    void execute(FileEntity file, Event onBack) throws Exception;
}
