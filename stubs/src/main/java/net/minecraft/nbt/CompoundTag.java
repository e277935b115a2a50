// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Named values: numbers (booleans stored as bytes 1/0), long arrays, strings, UUIDs and nested compounds. A
 * missing key or one of another kind reads as 0, false, "" or an empty array.
 */
public class CompoundTag {
	private final Map<String, Object> values = new LinkedHashMap<>();

	public void m_128405_(String key, int value) {
		values.put(key, value);
	}

	public void m_128356_(String key, long value) {
		values.put(key, value);
	}

	public void m_128347_(String key, double value) {
		values.put(key, value);
	}

	public void m_128350_(String key, float value) {
		values.put(key, value);
	}

	public void m_128388_(String key, long[] value) {
		values.put(key, value);
	}

	public void m_128379_(String key, boolean value) {
		values.put(key, (byte) (value ? 1 : 0));
	}

	public void m_128362_(String key, UUID value) {
		values.put(key, value);
	}

	public void put(String key, CompoundTag value) {
		values.put(key, value);
	}

	private Number number(String key) {
		return values.get(key) instanceof Number n ? n : 0;
	}

	public int m_128451_(String key) {
		return number(key).intValue();
	}

	public long m_128454_(String key) {
		return number(key).longValue();
	}

	public double m_128459_(String key) {
		return number(key).doubleValue();
	}

	public float m_128457_(String key) {
		return number(key).floatValue();
	}

	public boolean m_128471_(String key) {
		return number(key).byteValue() != 0;
	}

	public long[] m_128467_(String key) {
		return values.get(key) instanceof long[] a ? a : new long[0];
	}

	public boolean m_128403_(String key) {
		return values.get(key) instanceof UUID;
	}

	public UUID m_128342_(String key) {
		return (UUID) values.get(key);
	}

	/** The nested compound under key, or a new empty one (not stored) when there is none. */
	public CompoundTag getCompound(String key) {
		return values.get(key) instanceof CompoundTag c ? c : new CompoundTag();
	}

	/** Copies every key of other into this tag (replacing same-named values) and returns this. */
	public CompoundTag m_128391_(CompoundTag other) {
		values.putAll(other.values);
		return this;
	}

	public boolean m_128441_(String key) {
		return values.containsKey(key);
	}

	/**
	 * Reads space separated key=value pairs: 12 int, 12L long, 1b byte, 1.5f float, 1.5d or 1.5 double,
	 * true/false boolean, a UUID, anything else a string (surrounding double quotes dropped).
	 */
	public static CompoundTag parse(String text) {
		CompoundTag tag = new CompoundTag();
		for (String pair : text.trim().split("\\s+")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			if (eq <= 0)
				throw new IllegalArgumentException("Expected key=value but got: " + pair);
			tag.values.put(pair.substring(0, eq), parseValue(pair.substring(eq + 1)));
		}
		return tag;
	}

	private static Object parseValue(String v) {
		if (v.equals("true") || v.equals("false"))
			return (byte) (v.equals("true") ? 1 : 0);
		if (v.matches("-?\\d+"))
			return Integer.parseInt(v);
		if (v.matches("-?\\d+[lL]"))
			return Long.parseLong(v.substring(0, v.length() - 1));
		if (v.matches("-?\\d+[bB]"))
			return Byte.parseByte(v.substring(0, v.length() - 1));
		if (v.matches("-?(\\d+\\.?\\d*|\\.\\d+)[fF]"))
			return Float.parseFloat(v.substring(0, v.length() - 1));
		if (v.matches("-?(\\d+\\.?\\d*|\\.\\d+)[dD]") || v.matches("-?(\\d+\\.\\d*|\\.\\d+)"))
			return Double.parseDouble(v.replaceAll("[dD]$", ""));
		if (v.matches("\\p{XDigit}{8}-(\\p{XDigit}{4}-){3}\\p{XDigit}{12}"))
			return UUID.fromString(v);
		if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\""))
			return v.substring(1, v.length() - 1);
		return v;
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder("{");
		for (Map.Entry<String, Object> e : values.entrySet()) {
			if (out.length() > 1)
				out.append(',');
			Object v = e.getValue();
			String text = String.valueOf(v);
			if (v instanceof Byte)
				text += "b";
			else if (v instanceof Long)
				text += "L";
			else if (v instanceof Float)
				text += "f";
			else if (v instanceof Double)
				text += "d";
			else if (v instanceof long[] a)
				text = Arrays.toString(a);
			else if (v instanceof String)
				text = "\"" + v + "\"";
			out.append(e.getKey()).append(':').append(text);
		}
		return out.append('}').toString();
	}
}
