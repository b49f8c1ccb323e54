// Stand-in for Brigadier's Suggestion (the library is not available here): one completion text for a span of the input.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

public record Suggestion(StringRange range, String text) {
}
