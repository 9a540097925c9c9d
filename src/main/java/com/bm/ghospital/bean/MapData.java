/*
 * Payload inside BaseData. One class declares every field a response might carry, and any field
 * that is not set stays null. The result field holds the generic list of T together with a Page
 * for paging. The named lists (collections, departments, news, cities) have fixed element types.
 * Its serialVersionUID is 2, while the other beans here use 1.
 */
package com.bm.ghospital.bean;

import com.bm.ghospital.cache.Page;
import com.bm.ghospital.utils.SortModel;

import java.io.Serializable;
import java.util.List;

public class MapData<T> implements Serializable {
	private static final long serialVersionUID = 2L;
	public Page page;
	public List<T> result;
	public UserInfo user;
	public String mobile;
	public String description;
	public HosNewsDBean medical;
	public NewsDetailsBean news;
	public Physicalcenter physicalcenter;
	public List<CityBean> city;
	public CommentListBean commentListBean;
	public DoctorDetail doctor;
	public String deanmobile;
	public HopDetail hospital;
	public CouresDetail department;
	/**
	 * 我的收藏相关bean
	 */
	public List<MyCollectDoctorBean> doctorlist;
	public List<MyCollectHospitallistBean> hospitallist;
	public List<MyCollectDepartmentlistBean> departmentlist;
	public List<MyCollectExamlistBean> physicalcenterlist;
	public List<SortModel>hotDepartment;
	public List<Level1Departmenttype>level1Departmenttype;
	public List<HosNewsBean>medicallist;
	public NewHomeBean others;
	public String unreadReplyNum;
	public List<CityBean>hotCity;
}
