/*
 * Stand-in for the app server's book store (part of the API server replacement, see ApiServer).
 * The books it serves are read from files: stubs/data/books.json lists each book's title, author,
 * intro, cover colour and chapter folder; a folder holds catalogue.json and one <tid>.txt per
 * chapter, in the formats the app itself reads. The three bundled books are read from the app's
 * own assets (src/main/assets/inner_book/<bid>), the others from stubs/data/<bid>.
 */
package cn.xs8.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

class Library {

	static class BookEntry {
		String bid;
		String title;
		String author;
		String intro;
		String color;
		String dir;
	}

	final Map<String, BookEntry> books = new LinkedHashMap<String, BookEntry>();
	private final Path root;

	Library(Path root) throws IOException {
		this.root = root;
		for (JsonElement e : read(root.resolve("stubs/data/books.json")).getAsJsonArray()) {
			BookEntry book = new Gson().fromJson(e, BookEntry.class);
			books.put(book.bid, book);
		}
	}

	static JsonElement read(Path file) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
	}

	BookEntry book(String bid) {
		return bid == null ? null : books.get(bid);
	}

	JsonArray catalogue(BookEntry book) throws IOException {
		return read(root.resolve(book.dir).resolve("catalogue.json")).getAsJsonArray();
	}

	/** The catalogue entry of tid, or null when the book has no such chapter. */
	JsonObject entry(BookEntry book, String tid) throws IOException {
		for (JsonElement e : catalogue(book)) {
			if (e.getAsJsonObject().get("tid").getAsString().equals(tid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The chapter as {chapter_title, chapter_content}, from the book's <tid>.txt. */
	JsonObject chapter(BookEntry book, String tid) throws IOException {
		return read(root.resolve(book.dir).resolve(tid + ".txt")).getAsJsonObject().getAsJsonObject(tid);
	}

	static boolean isVip(JsonObject entry) {
		return !"0".equals(entry.get("viptext").getAsString());
	}

	/** The book's last update: the newest chapter's dateline. */
	long pubtime(BookEntry book) throws IOException {
		long pubtime = 0;
		for (JsonElement e : catalogue(book)) {
			pubtime = Math.max(pubtime, e.getAsJsonObject().get("dateline").getAsLong());
		}
		return pubtime;
	}

	boolean vipBook(BookEntry book) throws IOException {
		for (JsonElement e : catalogue(book)) {
			if (isVip(e.getAsJsonObject())) {
				return true;
			}
		}
		return false;
	}

	String firstTid(BookEntry book) throws IOException {
		return catalogue(book).get(0).getAsJsonObject().get("tid").getAsString();
	}
}
