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
			if (name.equals("catalogue")) {		
				MainListCategroy cat=readerCatagroy(reader);
				infos.add(cat);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return infos;
	}
	//1.解析Category
	public MainListCategroy readerCatagroy(JsonReader reader) throws IOException{
		reader.beginObject();
		MainListCategroy cato=new MainListCategroy();
		while(reader.hasNext()){
			String name=reader.nextName();
			if(name.equals("title")){
				cato.setTitle(reader.nextString());
			}else if(name.equals("color")){
				cato.setColor((int)Long.parseLong(reader.nextString(), 16)); //颜色值为16进制字符串
			}else if(name.equals("imgurl")){
				cato.setImgurl(reader.nextString());
			}else if(name.equals("item")){
				readerItem(reader,cato.mList,cato);
			}
			else{
				reader.skipValue();
			}
		}
		reader.endObject();		
		return cato;
	}
	
	public void readerItem(JsonReader reader,ArrayList<MainListItem> list,MainListCategroy cato)throws IOException{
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
			item.setColor(cato.getColor());
			list.add(item);
		}
		reader.endObject();
	}
}
