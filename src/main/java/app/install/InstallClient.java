package app.install;

/** A connection to the module install service; getService() is its binder proxy. */
public final class InstallClient {
    private final InstallServiceProxy service;

    public InstallClient(InstallServiceProxy service) {
        this.service = service;
    }

    public Object getService() {
        return this.service;
    }
}
