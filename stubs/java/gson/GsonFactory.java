// Stand-in for the GsonFactory library (one shared Gson), which no registry here serves.
package gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class GsonFactory {

	/**
	 * Only Void is adapted here; the library's Gson also tolerates mistyped values.
	 */
	private static final Gson GSON = new GsonBuilder()
			// A reply read as Void drops whatever data the server sent
			.registerTypeAdapter(Void.class, new TypeAdapter<Void>() {
				@Override
				public void write(JsonWriter out, Void value) throws IOException {
					out.nullValue();
				}

				@Override
				public Void read(JsonReader in) throws IOException {
					in.skipValue();
					return null;
				}
			})
			.create();

	private GsonFactory() {}

	public static Gson getSingletonGson() {
		return GSON;
	}
}
