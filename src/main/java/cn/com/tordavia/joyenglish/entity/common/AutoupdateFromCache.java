/*
 * Contract for objects that merge fresher values from another instance of T and report an integer
 * cache key and whether to cache.
 */
package cn.com.tordavia.joyenglish.entity.common;

public interface AutoupdateFromCache<T> {
     
     public void autoupdate(T t) ;
     
     public int getKey() ;
     public boolean needCache() ;
}
