package app.injection;

public final class SettingsFactory implements ad.a_2 {
    public final ComponentHolder holder;


    public SettingsFactory(ComponentHolder appComponent) {
        this.holder = appComponent;
    }

    @Override
    public final Object get() {
        // Returns the settings stored in the holder at construction, unchanged.
        sa.f_2 settings = this.holder.settings;
        a3.c_2.b(settings);
        return settings;
    }
}
