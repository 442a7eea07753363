package unnamed;

/**
 * It describes all the state of Elm keys
 */
public enum ElmKeyState {
    /**
     * Codes skip 1, so code differs from ordinal(); for example, ELM_PROMPTED has ordinal 2 but
     * code 3.
     */
    REQUESTING_ELM_KEY(0),
    ELM_KEY_REQUEST_FAILED(2),
    ELM_PROMPTED(3),
    ELM_FAILED(4),
    ELM_SUCCESS(5),
    NOT_RELEVANT(6);

    int code;

    ElmKeyState(int code) {
        this.code = code;
    }
}
