/*
 * Defines the Telegram-allowed HTML tags as public static constants, each holding equivalent tag
 * names and optional attributes. getAll lists them through reflection: getStaticFields gathers
 * this class's static fields, and each field is read with a null receiver. The HashSet merges
 * public and declared fields without duplicates, so the returned order is not the declaration
 * order. main prints each tag's names and attributes.
 */
package jc.lib.io.net.messaging.telegram.logic;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class JcTelegramAllowedHtmlTag {
	public static void main(String... args) {
		System.out.println("All:");
		for(JcTelegramAllowedHtmlTag t:getAll()) {
			System.out.println("\t"+Arrays.toString(t.getTagNames())+"\t"+Arrays.toString(t.getAttributes()));
		}
	}
	/**
	 * Every static field is cast to this type, so any static field of another type makes the cast
	 * fail and the whole result becomes an empty list.
	 */
	public static ArrayList<JcTelegramAllowedHtmlTag> getAll(){
		try {
			var fields=getStaticFields(JcTelegramAllowedHtmlTag.class);
			final var ret=new ArrayList<JcTelegramAllowedHtmlTag>(fields.size());
			for (var f : fields) {
				ret.add((JcTelegramAllowedHtmlTag) f.get(null));
			}
			return ret;
		}catch(Exception e) {
			return new ArrayList<>(0);
		}
	}
	/**
	 * Field.equals matches the same field from both arrays, so a public static is counted once;
	 * getFields also brings in public statics of superclasses and interfaces.
	 */
	public static final HashSet<Field> getStaticFields(Class<?> pClass) {
		final var fields = new HashSet<Field>();
		addStaticFields(pClass.getFields(), fields);
		addStaticFields(pClass.getDeclaredFields(), fields);
		return fields;
	}
	private static void addStaticFields(Field[] pFields, HashSet<Field> pFieldsSet) {
		for(final var f:pFields) {
			if(Modifier.isStatic(f.getModifiers())) {
				pFieldsSet.add(f);
			}
		}
	}

	public static final JcTelegramAllowedHtmlTag BOLD = new JcTelegramAllowedHtmlTag("b","bold", "strong");
	public static final JcTelegramAllowedHtmlTag ITALIC = new JcTelegramAllowedHtmlTag("i","em");
	public static final JcTelegramAllowedHtmlTag UNDERLINE = new JcTelegramAllowedHtmlTag("u","ins");
	public static final JcTelegramAllowedHtmlTag STRIKETHOUGH = new JcTelegramAllowedHtmlTag("s","strike", "del");
	public static final JcTelegramAllowedHtmlTag SPAN = new JcTelegramAllowedHtmlTag("span");
	/**
	 * The array constructor puts "href" into the attribute list rather than among the tag names;
	 * the other constants pass names only and keep null attributes.
	 */
	public static final JcTelegramAllowedHtmlTag ANCHOR = new JcTelegramAllowedHtmlTag(new String[] {"a"}, "href");
	public static final JcTelegramAllowedHtmlTag TG_EMOJI = new JcTelegramAllowedHtmlTag("tg-emoji");
	public static final JcTelegramAllowedHtmlTag CODE = new JcTelegramAllowedHtmlTag("code");
	public static final JcTelegramAllowedHtmlTag PRE = new JcTelegramAllowedHtmlTag("pre");
	public static final JcTelegramAllowedHtmlTag BLOCKQUOTE = new JcTelegramAllowedHtmlTag("blockquote");

	private final String[] mTagNames;
	private final String[] mAttributes;

	/**
	 * Attributes stay null here, so getAttributes returns null rather than an empty array.
	 */
	public JcTelegramAllowedHtmlTag(String... pTagNames) {
		mTagNames = pTagNames;
		mAttributes = null;
	}

	public JcTelegramAllowedHtmlTag(String[] pTagNames, String... pAttributes) {
		mTagNames = pTagNames;
		mAttributes = pAttributes;
	}

	/**
	 * Returns a copy so callers cannot alter the shared constant's array; a null array stays null.
	 */
	public String[] getTagNames() {
		return mTagNames == null ? null : Arrays.copyOf(mTagNames, mTagNames.length);
	}

	public String[] getAttributes() {
		return mAttributes == null ? null : Arrays.copyOf(mAttributes, mAttributes.length);
	}

	@Override
	public String toString() {
		return super.toString();
	}

}
