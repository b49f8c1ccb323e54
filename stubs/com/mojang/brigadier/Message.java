// Stand-in for Brigadier's Message (the library is not available here): text of a command message.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
