package unnamed;

/**
 * Kind of field in a prompt: text input, password, list of choices, check box or hidden value.
 */
public enum PromptEntryType {
    Prompt_Input,
    Prompt_Password,
    Prompt_Combo,
    Prompt_Checkbox,
    Prompt_Hidden
}
