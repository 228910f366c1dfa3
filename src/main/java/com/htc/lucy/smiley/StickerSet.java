/*
 * Lists the sticker names as three groups of 24, in a fixed order. Because enum ordinals follow
 * declaration order, the ordinal runs from 0 to 71, and item n of group g (both counted from 0)
 * has ordinal 24·g + n. Moving or adding an entry shifts every later ordinal, so any code that
 * stores or indexes stickers by ordinal would then find different stickers.
 */
package com.htc.lucy.smiley;

public enum StickerSet {

	/**
	 * Ordinals 0 to 23.
	 */
	lucy_sticker_triplelife_01,
	lucy_sticker_triplelife_02,
	lucy_sticker_triplelife_03,
	lucy_sticker_triplelife_04,
	lucy_sticker_triplelife_05,
	lucy_sticker_triplelife_06,
	lucy_sticker_triplelife_07,
	lucy_sticker_triplelife_08,
	lucy_sticker_triplelife_09,
	lucy_sticker_triplelife_10,
	lucy_sticker_triplelife_11,
	lucy_sticker_triplelife_12,
	lucy_sticker_triplelife_13,
	lucy_sticker_triplelife_14,
	lucy_sticker_triplelife_15,
	lucy_sticker_triplelife_16,
	lucy_sticker_triplelife_17,
	lucy_sticker_triplelife_18,
	lucy_sticker_triplelife_19,
	lucy_sticker_triplelife_20,
	lucy_sticker_triplelife_21,
	lucy_sticker_triplelife_22,
	lucy_sticker_triplelife_23,
	lucy_sticker_triplelife_24,

	/**
	 * Ordinals 24 to 47.
	 */
	lucy_sticker_monster_01,
	lucy_sticker_monster_02,
	lucy_sticker_monster_03,
	lucy_sticker_monster_04,
	lucy_sticker_monster_05,
	lucy_sticker_monster_06,
	lucy_sticker_monster_07,
	lucy_sticker_monster_08,
	lucy_sticker_monster_09,
	lucy_sticker_monster_10,
	lucy_sticker_monster_11,
	lucy_sticker_monster_12,
	lucy_sticker_monster_13,
	lucy_sticker_monster_14,
	lucy_sticker_monster_15,
	lucy_sticker_monster_16,
	lucy_sticker_monster_17,
	lucy_sticker_monster_18,
	lucy_sticker_monster_19,
	lucy_sticker_monster_20,
	lucy_sticker_monster_21,
	lucy_sticker_monster_22,
	lucy_sticker_monster_23,
	lucy_sticker_monster_24,

	/**
	 * Ordinals 48 to 71.
	 */
	lucy_sticker_walakuski_01,
	lucy_sticker_walakuski_02,
	lucy_sticker_walakuski_03,
	lucy_sticker_walakuski_04,
	lucy_sticker_walakuski_05,
	lucy_sticker_walakuski_06,
	lucy_sticker_walakuski_07,
	lucy_sticker_walakuski_08,
	lucy_sticker_walakuski_09,
	lucy_sticker_walakuski_10,
	lucy_sticker_walakuski_11,
	lucy_sticker_walakuski_12,
	lucy_sticker_walakuski_13,
	lucy_sticker_walakuski_14,
	lucy_sticker_walakuski_15,
	lucy_sticker_walakuski_16,
	lucy_sticker_walakuski_17,
	lucy_sticker_walakuski_18,
	lucy_sticker_walakuski_19,
	lucy_sticker_walakuski_20,
	lucy_sticker_walakuski_21,
	lucy_sticker_walakuski_22,
	lucy_sticker_walakuski_23,
	lucy_sticker_walakuski_24,

};
