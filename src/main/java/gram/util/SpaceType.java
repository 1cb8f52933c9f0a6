package gram.util;

/**
 * How a text is split into words.
 */
public enum SpaceType {
    english, chinese
}
