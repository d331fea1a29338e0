/*
 * An RxJava consumer of the copied data file: logs it and starts the compute service. Unlike
 * SummaryProvider, it does not stop the service first, so a running service gets a new start
 * command.
 */
package tasks;

import android.content.Intent;
import android.util.Log;

import app.filter.ChartRepository;

import com.pelnedor.astrotab.core.services.ZodiaComputeService;

import io.reactivex.functions.Consumer;

import java.io.File;

/**
 * Runs on the main thread once the data file is in place: restarts the compute service so the
 * charts are computed again with the bodies that need the file.
 */
public final class PrefsLoadTask implements Consumer<File> {
    public final ChartRepository repository;

    public PrefsLoadTask(ChartRepository repository) {
        this.repository = repository;
    }

    @Override
    public void accept(File file) {
        Log.d("PrefsLoadTask", "data file ready: " + file);
        repository.context.startService(new Intent(repository.context, ZodiaComputeService.class));
    }
}
