/*
 * Immutable scored entry holding a non-empty key, any value and a float score; valueOf only calls
 * the constructor.
 */
package gram.util;

import java.io.Serializable;

public class Word implements Serializable {

	private static final long serialVersionUID = 123;
	public final String key;
	public final Object value;

	public final float score;
	public Word(String key, Object value, float score) {
		// An empty key is rejected here; a null key fails with a NullPointerException.
		if (key.length() == 0)
			throw new GramRuntimeException(emptyKeyMessage);
		this.score = score;
		this.key = key;
		this.value = value;
	}


	public String getKey() {
		return key;
	}

	public float getScore() {
		return score;
	}
	
	public static Word valueOf(String key, Object value, float score) {
		return new Word(key, value, score);
	}
	
    public Object getValue() {
       return value;
    }

	private static final String emptyKeyMessage = "";
}
