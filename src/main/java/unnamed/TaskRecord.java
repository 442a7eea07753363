/*
 * Mutable bean describing a task, with boxed fields so each stays null until set. The state field
 * is compared against the two state constants.
 */
package unnamed;

public class TaskRecord {
    /**
     * Boxed constants compared with equals in isDone, so the result does not depend on Integer
     * instance identity.
     */
    public static final Integer STATE_DONE = 0;
    public static final Integer STATE_PENDING = 1;

    private Integer type;
    private String title;
    private String description;
    private String source;
    private Long createdAt;
    private Integer state;

    public TaskRecord() {
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    /**
     * True only when the state equals 0. A null state, STATE_PENDING or any other value gives
     * false.
     */
    public boolean isDone() {
        return STATE_DONE.equals(state);
    }
}
