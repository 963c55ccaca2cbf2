/*
 * Parses the home-page JSON into a list of MainListCategroy, each holding MainListItem entries
 * that take on the category's colour. analysisInfos collects each "catalogue" value at the top
 * level. readCategory fills the title, colour, image URL and items, and readItems reads an object
 * of item objects into the category's mList.
 */
package cn.xs8.app.reader.util;

import cn.xs8.app.content.MainListCategroy;
import cn.xs8.app.content.MainListItem;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * 这是名义上的,目前的主页数据源解析类
 */
public class MainListContentAnalysis {
	public ArrayList<MainListCategroy> analysisInfos(Reader in)throws IOException {
		ArrayList<MainListCategroy> infos = new ArrayList<MainListCategroy>();
		JsonReader reader = new JsonReader(in);
		reader.setLenient(false);
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			// Each "catalogue" key at the top level adds one category, so repeated keys give
			// several categories in document order.
			if (name.equals("catalogue")) {		
				MainListCategroy category=readCategory(reader);
				infos.add(category);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return infos;
	}
	//1.解析Category
	public MainListCategroy readCategory(JsonReader reader) throws IOException{
		reader.beginObject();
		MainListCategroy category=new MainListCategroy();
		while(reader.hasNext()){
			String name=reader.nextName();
			if(name.equals("title")){
				category.setTitle(reader.nextString());
			}else if(name.equals("color")){
				// Parsing as a long and then casting lets eight-digit ARGB values past the int
				// range wrap around. For example, "FF336699" gives 4281558681, which becomes
				// -13408615. A string that is not hex throws NumberFormatException.
				category.setColor((int)Long.parseLong(reader.nextString(), 16)); //颜色值为16进制字符串
			}else if(name.equals("imgurl")){
				category.setImgurl(reader.nextString());
			}else if(name.equals("item")){
				// Items copy the colour at the moment they are read, so "color" must come before
				// "item" in the category object, or items get whatever colour the category had
				// then.
				readItems(reader,category.mList,category);
			}
			else{
				reader.skipValue();
			}
		}
		reader.endObject();		
		return category;
	}
	
	public void readItems(JsonReader reader,ArrayList<MainListItem> list,MainListCategroy category)throws IOException{
		reader.beginObject();
		while(reader.hasNext()){
			//一个Item的处理
			reader.nextName();
			reader.beginObject();
			
			//里面有很多项,但是我们只挑自己想要的读取
			MainListItem item=new MainListItem();
			while(reader.hasNext()){
				String name=reader.nextName();
				if(name.equals("title")){
					item.setTitle(reader.nextString());		
				}else if(name.equals("contentdescription")){
					item.setContentdescription(reader.nextString());
				}else if(name.equals("imgurl")){
					item.setImgurl(reader.nextString());
				}else if(name.equals("clickurl")){
					item.setClickurl(reader.nextString());
				}else{
					reader.skipValue();
				}
			}
			reader.endObject();
			//Item使用所属分类的颜色
			item.setColor(category.getColor());
			list.add(item);
		}
		reader.endObject();
	}
}
