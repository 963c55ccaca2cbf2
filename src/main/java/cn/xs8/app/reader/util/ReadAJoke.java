/*
 * Loads the lines of the raw error_msg resource into a static list once and hands out one of them
 * at random. Lines that start with "!" are skipped. The part up to and including the first "、" is
 * cut away. Each kept line gets two leading tabs.
 */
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

	private static ReadAJoke instance;
	private static ArrayList<String> list=new ArrayList<String>();
	private ReadAJoke(Activity activity){
		try {
			// If the resource cannot be read, the error is only printed; the list stays as it is
			// and getAJoke falls back.
			String text=new AssertFileReader(activity.getResources().openRawResource(R.raw.error_msg)).text;
			String[] jokes=text.split("\n");
			for(int i=0;i<jokes.length;i++){
				String joke=jokes[i];
				if(joke.startsWith("!")){
					continue;
				}
				int position=joke.indexOf("、");
				if(position!=-1){
					joke=joke.substring(position+1);
				}
				joke="\t\t"+joke;
				list.add(joke);
			}			
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	public static ReadAJoke getInstance(Activity activity){
		// Only the first Activity passed in is used to load the resource; later arguments are
		// ignored.
		if(instance==null){
			instance=new ReadAJoke(activity);
		}
		return instance;
	}
	public String getAJoke(){
		String fallback="有人向我挑战说：你放马过来。我不回话，只是疾弛而去，然后马后炮打倒他。";
		if(list.size()==0){
			return fallback;
		}
		// Gives an index below the list size; for example, a random value of 523456.8 with 7 lines
		// gives 523456.8 % 7 = 3.8, which truncates to 3.
		int position=(int)((Math.random()*1000000)%list.size());
		return list.get(position);
	}
}
