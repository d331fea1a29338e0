/*
 * An RxJava mapping step from an asset name to the copied file in the files folder; any read,
 * write or rename failure is thrown into the stream.
 */
package setup;

import app.filter.ChartRepository;

import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a data file of the app's assets (the asteroid ephemeris) into the files folder, where
 * the ephemeris engine looks for it. Written under a temporary name first, so a failed copy
 * leaves no partial file behind.
 */
public final class DataFileMapper implements Function<String, File> {
    public final ChartRepository repository;

    public DataFileMapper(ChartRepository repository) {
        this.repository = repository;
    }

    @Override
    public File apply(String name) throws Exception {
        File target = new File(repository.context.getFilesDir(), name);
        File part = new File(repository.context.getFilesDir(), name + ".part");
        try (InputStream in = repository.context.getAssets().open(name); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks until read returns -1 at the end of the asset; both streams
            // close before the rename.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        }
        // The target name appears only after the whole copy, so no reader finds a half-written
        // file under it, and the returned File is what the next stage receives.
        if (!part.renameTo(target))
            throw new java.io.IOException("cannot store " + target);
        return target;
    }
}
