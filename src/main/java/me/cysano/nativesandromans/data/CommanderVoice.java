/*
 * Reads, writes and cycles the player's formation-command voice as an integer in the player's
 * persisted data, clamping values into 0 to VOICE_COUNT - 1 on both read and write. displayName
 * turns a voice number into its label.
 */
package me.cysano.nativesandromans.data;

import me.cysano.nativesandromans.registry.ModSounds;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/** Stores and interprets the player's private formation-command voice preference. */
public final class CommanderVoice {
	private static final String KEY = "NarCommanderVoice";
	private CommanderVoice() {}

	public static int get(Player player) {
		return clamp(player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128451_(KEY));
	}

	public static void set(Player player, int voice) {
		CompoundTag root = player.getPersistentData();
		CompoundTag persisted = root.m_128469_(Player.PERSISTED_NBT_TAG);
		persisted.m_128405_(KEY, clamp(voice));
		root.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
	}

	public static int cycle(Player player) {
		// From the last voice, VOICE_COUNT - 1, this wraps back to 0.
		int next = (get(player) + 1) % ModSounds.VOICE_COUNT;
		set(player, next);
		return next;
	}

	public static String displayName(int voice) {
		// Any voice other than VOICE_ELDER is shown as War Captain.
		return voice == ModSounds.VOICE_ELDER ? "War Elder" : "War Captain";
	}

	private static int clamp(int voice) {
		// The double modulo also maps negatives into range. With a count of 3, -1 % 3 is -1,
		// adding 3 gives 2, and 2 % 3 stays 2, where a single % would leave -1.
		return ((voice % ModSounds.VOICE_COUNT) + ModSounds.VOICE_COUNT) % ModSounds.VOICE_COUNT;
	}
}
