/*
 * Contract for items with an Integer recommend id and a nullable recommend flag that can be read
 * and set.
 */
package cn.com.tordavia.joyenglish.entity.common;

public interface Recommendable {
     public Integer getRecommendId() ;
     public Boolean getRecommendFlag() ;
     public void setRecommendFlag(Boolean b) ;
}
