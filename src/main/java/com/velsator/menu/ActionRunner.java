/*
 * A callback contract for running an Action against a given BookFile; it lets the I/O and
 * reflection exceptions propagate.
 */
package com.velsator.menu;

import com.velsator.model.BookFile;
import com.velsator.events.Action;

import java.io.IOException;

public interface ActionRunner {
    void run(BookFile bookFile, Action action) throws IOException,
            IllegalAccessException, InstantiationException;
}
