package cn.xs8.app.reader.util;

import android.app.Activity;
import android.content.res.Resources;

import app.comment.R;

import cn.xs8.app.reader.wrap.AssertFileReader;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 连接很多错误信息的饶口令;
 *
 */
public class ReadAJoke {

	private static ReadAJoke reader;
	private static ArrayList<String> list=new ArrayList<String>();
	private ReadAJoke(Activity activity){
		try {
			String string=new AssertFileReader(activity.getResources().openRawResource(R.raw.error_msg)).string;
			String[] jokes=string.split("\n");
			for(int i=0;i<jokes.length;i++){
				String j=jokes[i];
				if(j.startsWith("!")){
					continue;
				}
				int position=j.indexOf("、");
				if(position!=-1){
					j=j.substring(position+1);
				}
				j="\t\t"+j;
				list.add(j);
			}			
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	public static ReadAJoke getInstance(Activity activity){
		if(reader==null){
			reader=new ReadAJoke(activity);
		}
		return reader;
	}
	public String getAJoke(){
		String A="有人向我挑战说：你放马过来。我不回话，只是疾弛而去，然后马后炮打倒他。";
		if(list.size()==0){
			return A;
		}
		int position=(int)((Math.random()*1000000)%list.size());
		return list.get(position);
	}
}
