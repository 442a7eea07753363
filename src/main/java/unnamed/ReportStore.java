package unnamed;

/**
 * The workplace apps security (diagnostics) policy store; adds no members, so any DiagnosticsView
 * implementation satisfies it.
 */
public interface ReportStore extends DiagnosticsView {

}
