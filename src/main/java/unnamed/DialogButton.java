package unnamed;

/**
 * The button of a StyledDialog that was pressed.
 */
public enum DialogButton {
    /**
     * The only value: the negative button dismisses without calling back.
     */
    POSITIVE
}
