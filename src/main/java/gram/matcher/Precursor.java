package gram.matcher;

/**
 * The search that a free term or runtime map is matched against.
 */
public class Precursor {
}
