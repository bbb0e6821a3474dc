/*
 * Catalogue of sendable gifts, each pairing a drawable with a string code. Lookup by name matches
 * the constant name, not the string code.
 */
package com.priverix.facereview.data;

import com.priverix.facereview.R;

public enum Gift {

	Flower(R.drawable.gift_flower, "flower"), Chocolate(
			R.drawable.gift_chocolate, "chocolate"), Champagne(
			R.drawable.gift_champagne, "champagne"), Martini(
			R.drawable.gift_martini, "martini"), Perfume(
			R.drawable.gift_perfume, "perfume"), Chippendale(
			R.drawable.gift_chippendale, "chippendale"), Shoe(
			R.drawable.gift_shoe, "shoe"), Necklace(R.drawable.gift_necklace,
			"necklace"), Kiss(R.drawable.gift_kiss, "kiss"), Heart(
			R.drawable.gift_heart, "heart"), Puppy(R.drawable.gift_puppy,
			"doggy"), Lamb(R.drawable.gift_lamb, "lamb"), Kitty(
			R.drawable.gift_kitty, "kitty"),

	/**
	 * Text gifts; their codes need not match the constant name, for example TextMiss uses
	 * "iMissYou".
	 */
	TextHi(R.drawable.gift_text_hi, "hi"),
	TextLike(R.drawable.gift_text_like, "like"),
	TextLove(R.drawable.gift_text_love, "love"),
	TextMiss(R.drawable.gift_text_miss, "iMissYou"),
	TextCongratulations(R.drawable.gift_text_congratulations, "congratulations"),
	TextBeautiful(R.drawable.gift_text_beautiful, "youAreBeautiful"),
	TextHandsome(R.drawable.gift_text_handsome, "youAreHandsome");

	private final int drawbleId;
	private final String stringCode;
	
	public int getDrawbleId() {
		return drawbleId;
	}
	
	public String getStringCode(){
		return stringCode;
	}
	
	Gift(int drawableId, String stringCode) {
		this.drawbleId = drawableId;
		this.stringCode = stringCode;
	}
	
	/**
	 * Compares against the constant name, so "Puppy" finds Puppy while its code "doggy" does not;
	 * null, empty or unknown names give null.
	 */
	public static Gift getGiftByName(String name){
		
		if(name == null || name.equals("")){
			return null;
		}
		
		for (Gift g : Gift.values()) {
			if(g.name().equals(name)){
				return g;
			}
		}
		
		return null;
	}
}
