// Stand-in for Play services' report of a client's binding to its service, under the name the
// agent's code gives it: status code 0 when bound, else the error code.
package unnamed;

public interface ConnectProgressCallbacks {
    void onReportServiceBinding(int statusCode);
}
