/*
 * Stores, pages, updates and deletes Diary rows through DBManager's static SQL helpers. The
 * constructor builds the DBManager that installs the database helper, so a service must exist
 * before any other call. Rows are keyed by the local auto-increment id, which AddDiary writes back
 * onto the entity for later UpdateDiary or delete calls. Every method catches and prints its own
 * exceptions, so on failure callers see a missing id or a short list rather than an exception.
 */
package cn.lanmezo.service;

import android.content.Context;
import android.database.Cursor;

import cn.lanmezo.bean.Diary;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据服务类
 */
public class SGAppService 
{
	public SGAppService(Context context)
	{
		new DBManager(context);
	}

	/**
	 * 新增：日记
	 * @param rec ：实体
	 * @return void
	 */
	public void AddDiary(Diary rec) 
	{
		try 
		{
			String sql = "insert into Diary values(?,?,?,?,?,?,?,?,?,?,?,?)";
			// Values follow the table's column order. params[0] stays null so that SQLite assigns
			// the id.
			Object[] params = new Object[12];
			params[1] = rec.getDid();
            params[2] = rec.getWeather();
            params[3] = rec.getMood();
            params[4] = rec.getImages();
            params[5] = rec.getDate();
            params[6] = rec.getText();
            params[7] = rec.getNumbers();
            params[8] = rec.getAddTime();
            params[9] = rec.getLastUpdateTime();
            params[10] = rec.getLastUpdateImei();
            params[11] = rec.getIsUpload();
			DBManager.execSql(sql, params);
			// 记下新行的本地id，之后按它修改这篇日记
			Cursor cur = DBManager.query("select max(id) from Diary");
			if (cur != null && cur.moveToFirst()) {
				rec.setId(cur.getInt(0));
				cur.close();
			}
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}
	
	/**
	 * 修改：日记
	 * @param rec ：实体
	 * @return void
	 */
	public void UpdateDiary(Diary rec) 
	{
		try 
		{
	           String sql = "update Diary set weather=?,mood=?,images=?,date=?,texts=?,numbers=?,"
	                   + "addtime=?,lastupdatetime=?,lastupdateimei=?,isupload=? where id=?";
	            // did is not rewritten. The row is matched on rec.getId(), which AddDiary or
	            // convertToDiary set.
	            Object[] params = {
	        	    rec.getWeather(), rec.getMood(), rec.getImages(), rec.getDate(), rec.getText(), 
	        	    rec.getNumbers(), rec.getAddTime(), rec.getLastUpdateTime(), rec.getLastUpdateImei(),
	            	rec.getIsUpload(), rec.getId()
	            };
			DBManager.execSql(sql, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询：日记
	 * @param pageIndex ：页码
	 * @param pageSize ：每页条数
	 * @return List<Diary>
	 */
	public List<Diary> queryDiary(int pageIndex, int pageSize) 
	{
		//计算开始位置,sqlite的limit函数入参是开始位置而不是页数  
		if(pageIndex > 0) { pageIndex = (pageIndex - 1) * pageSize; }
		
		List<Diary> list = new ArrayList<Diary>();
		try {
			// After the conversion above, page 3 with size 10 reads rows 21 to 30 (offset 20), and
			// pageIndex 0 or 1 both start at offset 0. addtime is TEXT, so the newest-first order
			// is string order.
			String sql = "select * from Diary order by addtime desc LIMIT ?,?";
			String[] params = {String.valueOf(pageIndex), String.valueOf(pageSize)};
			Cursor cur = DBManager.query(sql, params);
			if (cur != null) {			
				while (cur.moveToNext())
				{
					Diary pro = convertToDiary(cur);
					list.add(pro);
				}
				cur.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}	
	
	/**
	 * 游标对象转换实体
	 * @param cur ：游标对象
	 * @return Diary
	 */
	private Diary convertToDiary(Cursor cur)
	{
		Diary rec = null;
		try {
			rec = new Diary();
			// Integer columns are read as strings and then parsed. A null in id, did or isupload
			// throws, is caught, and leaves the later fields unset on an entity that is still
			// returned.
			rec.setId(Integer.parseInt(cur.getString(cur.getColumnIndex("id"))));
			rec.setDid(Integer.parseInt(cur.getString(cur.getColumnIndex("did"))));
			rec.setWeather(cur.getString(cur.getColumnIndex("weather")));
			rec.setAddTime(cur.getString(cur.getColumnIndex("addtime")));	
			rec.setMood(cur.getString(cur.getColumnIndex("mood"))); 
			rec.setImages(cur.getString(cur.getColumnIndex("images")));
			rec.setDate(cur.getString(cur.getColumnIndex("date")));
			rec.setText(cur.getString(cur.getColumnIndex("texts"))); 
			rec.setNumbers(cur.getString(cur.getColumnIndex("numbers")));			
			rec.setLastUpdateTime(cur.getString(cur.getColumnIndex("lastupdatetime")));
			rec.setLastUpdateImei(cur.getString(cur.getColumnIndex("lastupdateimei"))); 
			rec.setIsUpload(Integer.parseInt(cur.getString(cur.getColumnIndex("isupload")))); 
		}catch (Exception e) {
			e.printStackTrace();
		}

		return rec;
	}
	
	/**
	 * 删除记录
	 * @param id ：记录ID
	 * @return void
	 */
	public void delete(int id)
	{
		try 
		{
			// Removes the row by its local id, the same key UpdateDiary uses.
			String sql = "delete from Diary where id = ?";
			Object[] params = {id};
			DBManager.execSql(sql, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
