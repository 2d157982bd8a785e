/*
 * Parses JSON into a list of part entities and links every exercise back to the part that contains
 * it. Code holding an exercise can then reach its part directly.
 */
package cn.com.tordavia.joyenglish.core.course;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.entity.common.eval.ExerciseEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.PartyEntity;
import cn.com.tordavia.joyenglish.utils.JsonUtils;

import java.util.List;

public abstract class CourseUtils {

	/**
	 * Returns a raw List whose elements are PartyEntity, with the back-references already set on
	 * the parsed objects.
	 */
	public static List rebuildParts(String json) throws AppException {
		List<PartyEntity> plist = JsonUtils.parseList(json, PartyEntity.class);
		for (PartyEntity pe : plist) {
			for (ExerciseEntity ee : pe.getExercises()) {
				ee.setPartyEntity(pe);
			}
		}
		return plist;
	}

}
