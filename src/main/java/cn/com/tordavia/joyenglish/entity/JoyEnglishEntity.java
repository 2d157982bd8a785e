/*
 * Empty abstract root type that the entity classes extend to share one supertype.
 */
package cn.com.tordavia.joyenglish.entity;

public abstract class JoyEnglishEntity {
}
