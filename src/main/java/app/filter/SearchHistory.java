/*
 * Keeps a list of saved search snapshots and reads or writes it with Java serialization. The file
 * sits in the app's files directory and is named SearchHistory followed by the mode name, so each
 * mode has its own history. load replaces the list contents with the file's, and save writes the
 * whole list back.
 */
package app.filter;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public final class SearchHistory extends ArrayList<SearchSnapshot>{
  public String key;

  public final void load(Context context, String modeName){

      key = modeName;
      String NAME = "SearchHistory" + key;
      File file = new File(context.getFilesDir(), NAME);
      // A missing file, a read error or an unknown class leaves ss null, so the history is cleared
      // instead of keeping stale entries.
      SearchHistory ss = null;
      try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file))) {
          ss = (SearchHistory) ois.readObject();
      } catch (final FileNotFoundException e) {
          Log.w("deserialize", "file not found", e);
          ss = null;
      } catch (final IOException e) {
          Log.e("deserialize", "Error while reading file ", e);
      } catch (final ClassNotFoundException c) {
          Log.e("deserialize", "class not found", c);
          ss = null;
      }
      this.clear();
      if (ss != null) { this.addAll(ss);}
  }

  public final void save(Context context, String modeName){
      key = modeName;
      String NAME = "SearchHistory" + key;
      File file = new File(context.getFilesDir(), NAME);
      // Write errors are only logged, so the caller cannot tell whether the file was written.
      try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file))) {
          oos.writeObject(this);
      } catch (final IOException e) {
          Log.e("serialize", "Error while writing file ", e);
      }
  }
}
