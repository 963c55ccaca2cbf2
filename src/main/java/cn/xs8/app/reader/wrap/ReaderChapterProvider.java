/*
 * Loads a book's catalogue once in the constructor, from a path PathUtils builds out of bid, and
 * answers navigation questions by scanning that list in order for the entry whose tid, parsed as
 * an int, equals the given chapter id. Chapter text comes from one file per chapter: VIP entries
 * are decrypted through DesUtils first, others are read as is. Either way, the content is a JSON
 * object keyed by the chapter id that holds chapter_title and chapter_content. Read and parse
 * failures print a stack trace and yield null instead of throwing.
 */
package cn.xs8.app.reader.wrap;

import android.content.Context;

import cn.xs8.app.content.Book;
import cn.xs8.app.content.BookCatalogue;
import cn.xs8.app.reader.comment.Constant;
import cn.xs8.app.reader.content.ChapterInfo;
import cn.xs8.app.reader.i._ReaderChapterProviderI;
import cn.xs8.app.reader.util.CatalogueAnalysis;
import cn.xs8.app.reader.util.DesUtils;
import cn.xs8.app.reader.util.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReaderChapterProvider implements _ReaderChapterProviderI {
	Book book;
	int bid;
	Context context;
	/**
	 * Entries in reading order; every next, previous and position answer follows this order, and
	 * each tid must parse as an int or the scans throw NumberFormatException.
	 */
	List<BookCatalogue> catalogues;

	public ReaderChapterProvider(Context context , int bid ) throws IOException {
		this.bid=bid;
		this.context=context;
		catalogues=CatalogueAnalysis.analysisInfos(
				new File(PathUtils.getBookCataloguePath(String.valueOf(bid)))
		);
		loadNoVipContent();
	}
	
	/**
	 * Returns a fresh list, so callers may add or remove entries without touching catalogues; the
	 * BookCatalogue objects themselves are shared.
	 */
	public ArrayList<BookCatalogue> getCatalogues() {
		ArrayList<BookCatalogue> copy=new ArrayList<BookCatalogue>();
		copy.addAll(catalogues);
		return copy;
	}
	
	private String getChapterPath(String chapterId){
		return PathUtils.getSingleChapterPath(String.valueOf(bid), chapterId);
		
	}
	
	public int 		getChapterCount(){
		return catalogues.size();
	};
	 
	/**
	 * Gives the 1-based position: with tids 10, 11, 12, id 11 stops at i = 1 and returns 2, while
	 * an unknown id runs off the end and returns 4, one past the count.
	 */
	public int getCurrentChapter(int chapterId) {
		int i=0;
		
		while(i<catalogues.size()&& stringToInt(catalogues.get(i).getTid())!=chapterId){
			i++;
		}
		return i+1;
	}
	
	/**
	 * Null when the id is missing or already names the last entry.
	 */
	private BookCatalogue getNextChapter(ChapterInfo chapterInfo){
		int i=0;
		
		while(i<catalogues.size()&& stringToInt(catalogues.get(i).getTid())!=chapterInfo.getChapter_id()){
			i++;
		}
		if(i==catalogues.size() || i==catalogues.size()-1)
			return null;
		return catalogues.get(i+1);
	}
	
	/**
	 * Needs a non-empty catalogue, since get(0) throws otherwise.
	 */
	public int getFirstChapterTid() {
		return stringToInt(catalogues.get(0).getTid());
	} 

	/**
	 * "0" stands for both a missing id and the last chapter: with tids 10, 11, 12, id 11 gives
	 * "12" and id 12 gives "0".
	 */
	public String getNextChapterId(int chapterId){
		int i=0;
		while(i<catalogues.size()&& stringToInt(catalogues.get(i).getTid())!=chapterId){
			 
			i++;
		}
		if(i==catalogues.size() || i==catalogues.size()-1)
			return "0";
		return catalogues.get(i+1).getTid();
	}
	 
	
	private String getOnLineFilePath(String chapterId) {
		return getChapterPath(chapterId);
	} 
	
	private BookCatalogue getPreChapter(ChapterInfo chapterInfo){
		int i=0;
		while(i<catalogues.size() && stringToInt(catalogues.get(i).getTid()) !=chapterInfo.getChapter_id()){
			i++;
		}
	 
		 
		if(i==catalogues.size() || i==0){
			return null;
		}
		return catalogues.get(i-1);
	}
	
	/**
	 * Unlike getNextChapterId, a missing id or the first chapter gives null rather than "0".
	 */
	public String getPreChapterId(int chapterId){
		
		int i=0;
		while(i<catalogues.size() && stringToInt(catalogues.get(i).getTid()) !=chapterId){
			i++;
		}
	 
		 
		if(i==catalogues.size() || i==0){
			return null;
		}
		return catalogues.get(i-1).getTid();
	}
	
	/**
	 * Decodes the whole file with the platform default charset and looks up the object under the
	 * id's decimal string; a missing file, key, chapter_title or chapter_content all end in null.
	 */
	private ChapterInfo getSingeChapter(File file,int chapterId){
		
		InputStream inputStream;
		ChapterInfo chapterInfo=null;
		try {
			if(!file.exists()){
				throw new FileNotFoundException();
			}
			inputStream = new FileInputStream(file);
			 
			byte[] data=new byte[inputStream.available()];
			inputStream.read(data);
			inputStream.close();
			
			if(data!=null){
				JSONObject jsonObject=new JSONObject(new String(data));
				jsonObject=jsonObject.optJSONObject(intToString(chapterId));
				if(jsonObject!=null){
					String chapter_title=jsonObject.getString("chapter_title");
					String chapter_content=jsonObject.getString("chapter_content");
					 chapterInfo=new ChapterInfo(chapterId, chapter_title);
					 chapterInfo.setChapter_content(chapter_content);
				}	
			}
		} catch (FileNotFoundException e) { 
			e.printStackTrace();
		} catch (JSONException e) { 
			e.printStackTrace();
		} catch (IOException e) { 
			e.printStackTrace();
		}
		return chapterInfo;
	}

	/**
	 * A missing file returns null without decrypting; otherwise the decrypted bytes are parsed
	 * like a plain chapter, and a null result or JSON error also gives null.
	 */
	private ChapterInfo getVipContent(File file,int chapterId){
		ChapterInfo chapterInfo=null;
		if(file.exists()){ 
			try {
				byte [] content=DesUtils.desDecrypFile(file, Constant.password); 
				if(content!=null){
					JSONObject jsonObject=new JSONObject(new String(content));
						jsonObject=jsonObject.optJSONObject(intToString(chapterId));
						if(jsonObject!=null){
							 
								String chapter_title=jsonObject.getString("chapter_title");
								String chapter_content=jsonObject.getString("chapter_content");
								chapterInfo=new ChapterInfo(chapterId, chapter_title);
								chapterInfo.setChapter_content(chapter_content);
						}
					 
					}
			} catch (FileNotFoundException e) { 
				e.printStackTrace();
			} catch (JSONException e) { 
				e.printStackTrace();
			} 
		}
		return chapterInfo;
	}
	
	/**
	 * Resolves to the same file as getOnLineFilePath; VIP and plain chapters differ only in how
	 * requestChapter decodes them.
	 */
	private String getVipPath(String chapterId){
		return getChapterPath(chapterId);
	} 

	public boolean initOk() {
		return catalogues!=null;
	}

	public boolean isComplete(Book book ){
		return false;
	}

	public boolean isExist(int chapterId) {
		String chapterPath=PathUtils.getSingleChapterPath(String.valueOf(bid), intToString(chapterId));
		return new File(chapterPath).exists();
	}
 
	/**
	 * Compares decimal strings, whereas the scans parse tids, so a tid "07" matches 7 there but
	 * not here.
	 */
	public boolean isFirstChapter(int chapterId){ 	  
		if (intToString(chapterId).equals(catalogues.get(0).getTid())) {
			System.out.println("ReaderChapterProvider.isFirstChapter()-->chapter id :"+chapterId+",true");
			return true;
		}
		System.out.println("ReaderChapterProvider.isFirstChapter()-->chapter id :"+chapterId+",false");
		return false;
	}
	
	public boolean isLastChapter(int chapterId){ 
		return intToString(chapterId).equals(catalogues.get(catalogues.size()-1).getTid());
	} 
	
	/**
	 * An id not in the catalogue counts as non-VIP; each entry passed over is printed.
	 */
	public boolean isVipChapter(int chapterId){
		
		int i=0;
		while(i<catalogues.size() && stringToInt(catalogues.get(i).getTid())!=chapterId){
			System.out.println("ReaderChapterProvider.isVipChapter()-->tids"+catalogues.get(i).getTid()+",, in tid :"+chapterId);
			
			i++;
		}
		if(i>=catalogues.size() ){
			return false;
		}
		return catalogues.get(i).isVip();
	}
	
	public void loadNoVipContent() {
		
	}

	/**
	 * Returns null for an unknown id; otherwise the entry's VIP flag picks decryption or a plain
	 * read.
	 */
	public ChapterInfo requestChapter(int chapterId) { 
		int i=0;
		while(i<catalogues.size() && stringToInt(catalogues.get(i).getTid()) !=chapterId){
			i++;
		}
		if(i==catalogues.size() ){
			return null;
		}
		BookCatalogue catalogue=catalogues.get(i);
		
			boolean vip=catalogue.isVip();
			ChapterInfo content=null;
			if(vip){
				File file = new File(getVipPath(catalogue.getTid()));
				content=getVipContent(file,chapterId);
			}else{
				File file = new File(  getOnLineFilePath(catalogue.getTid()));
				content=getSingeChapter(file, stringToInt(catalogue.getTid())) ;
			}
			return content;
	} 
	
	
	private int stringToInt(String string){
		return Integer.parseInt(string);
	}
	
	private String intToString(int i){
		return Integer.toString(i);
	}
	/**
	 * Loads the entry after chapterInfo's id the same way requestChapter does; null at the last
	 * chapter or for an unknown id.
	 */
	@Override
	public ChapterInfo requestNextChapter(ChapterInfo chapterInfo) {
	  BookCatalogue catalogue=getNextChapter(chapterInfo);
	  if(catalogue==null)
		  return null;
		ChapterInfo content=null;
		if(catalogue.isVip()){
			File file = new File( getVipPath(catalogue.getTid()) );
			content=getVipContent(file,stringToInt(catalogue.getTid()));
		}else{
			File file = new File( getOnLineFilePath(catalogue.getTid()) );
			content=getSingeChapter(file,stringToInt(catalogue.getTid()));
		}
		return content;
	} 
	/**
	 * Mirrors requestNextChapter through getPreChapter, returning null at the first chapter or for
	 * an unknown id.
	 */
	@Override
	public ChapterInfo requestPreChapter(ChapterInfo chapterInfo) {
		 BookCatalogue catalogue=getPreChapter(chapterInfo);
		  if(catalogue==null)
			  return null;
		  	ChapterInfo content=null;
			if(catalogue.isVip()){
				File file = new File( getVipPath(catalogue.getTid()) );
				content=getVipContent(file,stringToInt(catalogue.getTid()));
			}else{
				File file = new File( getOnLineFilePath(catalogue.getTid()) );
				content=getSingeChapter(file,stringToInt(catalogue.getTid()));
			}
			return content;
	}
 
}
