/*
 * Replaces target's contents with source's elements in the same order, clearing target first.
 */
package cn.xs8.app.reader.util;

import java.util.Vector;

public class Wf_ListUtil {
	public static void listCopy(Vector<String> source,Vector<String> target){
		target.clear();
		for(int i=0;i<source.size();i++){
			target.add(source.get(i));
		}
	}
}
