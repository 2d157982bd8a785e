/*
 * Contract for items that supply an audio id and an audio URI and report whether they play singly.
 */
package cn.com.tordavia.joyenglish.entity.common;

public interface MultiAudioPlayable {
     
     public String getAudioId() ;

     public String getAudioUri() ;
     
     public boolean isSingle() ;
}
