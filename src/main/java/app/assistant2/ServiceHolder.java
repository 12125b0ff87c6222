package app.assistant2;

public final class ServiceHolder {
    public final x4.u_2 client;
    public final s5.k_2 pipeline;

    /**
     * Builds the processing pipeline once per holder; the client is kept only as given and is not
     * passed into the pipeline.
     */
    public ServiceHolder(x4.u_2 client) {
        this.client = client;
        this.pipeline = new s5.k_2(
            7,
            new app.browser.data.IconLibrary(4),
            new app.browser.data.EntityUpdateBinder(4)
        );
    }
}
