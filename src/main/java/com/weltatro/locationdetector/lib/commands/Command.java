/*
 * Declares the single no-argument action that every command class here implements.
 */
package com.weltatro.locationdetector.lib.commands;

public interface Command {


    void execute();

}
