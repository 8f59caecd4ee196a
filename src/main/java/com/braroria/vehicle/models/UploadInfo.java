/*
 * Bundles the four records of one car registration into a single upload. Each nested class copies
 * one local record and adds a companyId, which the local models lack. All four parts are created
 * up front, so a payload never has a null section, even for a car with no accident or suspicion.
 */
package com.braroria.vehicle.models;

/**
 * 承接车辆上传信息: the uploadCar payload; photos are Base64 JPEG data.
 */
public class UploadInfo {
	public Car car = new Car();
	public Exchange exchange = new Exchange();
	public Accident accident = new Accident();
	public Suspect suspect = new Suspect();

	/**
	 * Adds companyId and terminalVersion, and leaves out the local isUpload and uploadTime.
	 */
	public static class Car {
		public String regId, companyId, owner, carId, vin, engineId, type, brand, color, accident, suspect, isTake,
				takeTime, terminalVersion, photo, photo1, photo2;
	}

	/**
	 * Holds every ExchangeInfo field plus companyId.
	 */
	public static class Exchange {
		public String regId, companyId, sendCardType, sendCardId, sendName, sendEnSurname, sendEnName, sendSex,
				sendNationality, sendBirthday, sendRegion, sendAddress, sendTel, sendViseType, sendVisenNum,
				sendStayDate, sendEntryDate, sendEntryPort, sendReceiveOrg, sendStayWhy, sendTime, sendOperator,
				sendType, takeCardType, takeCardId, takeName, takeEnSurname, takeEnName, takeSex, takeNationality,
				takeBirthday, takeRegion, takeAddress, takeTel, takeViseType, takeVisenNum, takeStayDate,
				takeEntryDate, takeEntryPort, takeReceiveOrg, takeStayWhy, takeTime, takeOperator, takeType,
				sendPhoto;
	}

	/**
	 * Accident and Suspect keep every field of their local record and add companyId.
	 */
	public static class Accident {
		public String regId, companyId, accidentId, manageUnit, part, reporter, reportTime, uploadTime, comment,
				photo;
	}

	public static class Suspect {
		public String regId, companyId, type, reporter, reportTime, uploadTime, comment;
	}
}
