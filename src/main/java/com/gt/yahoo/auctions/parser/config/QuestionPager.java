/*
 * Pages over questions. Unlike Pager's item_list attributes, total, count, start and sort_mode are
 * read here as child tags of the element this object is mapped from, which Qanda sets as qa_list.
 */
package com.gt.yahoo.auctions.parser.config;

import com.gt.parser.XmlMapping;

import java.util.ArrayList;
import java.util.List;

public class QuestionPager extends Pager {
	/**
	 * Each question child becomes a config Question, and the list starts empty.
	 */
	@XmlMapping(tagPath = "question", genericType="com.gt.yahoo.auctions.parser.config.Question", type=XmlMapping.TYPE_COLLECTION)
	private List<com.gt.yahoo.auctions.pojo.Question> questionList = new ArrayList<com.gt.yahoo.auctions.pojo.Question>();
	
	/**
	 * These overrides only swap Pager's attribute mappings for child-tag mappings. The values
	 * still live in Pager's protected fields.
	 */
	@Override
	@XmlMapping(tagPath="total")
	public Integer getTotal() {
		return total;
	}
	@Override
	@XmlMapping(tagPath="count")
	public Integer getCount() {
		return count;
	}
	@Override
	@XmlMapping(tagPath="start")
	public Integer getStart() {
		return start;
	}
	@Override
	@XmlMapping(tagPath="sort_mode")
	public String getSortMode() {
		return sortMode;
	}
	public List<com.gt.yahoo.auctions.pojo.Question> getQuestionList() {
		return questionList;
	}
	public void setQuestionList(
			List<com.gt.yahoo.auctions.pojo.Question> questionList) {
		this.questionList = questionList;
	}
	
}
