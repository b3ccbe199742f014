// Stand-in for Paper's Command: the type a command's executor and completer are handed.
package org.bukkit.command;

public class Command {
}
