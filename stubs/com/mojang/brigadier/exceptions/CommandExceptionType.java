// Stand-in for Brigadier's CommandExceptionType (the library is not available here): marks a kind of command error.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
