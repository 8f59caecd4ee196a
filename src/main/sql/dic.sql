-- dic.db3: the dictionaries. A picked row goes into the forms as "F_ID F_NAME".
CREATE TABLE T_CardType_Local (F_ID TEXT PRIMARY KEY, F_NAME TEXT);
INSERT INTO T_CardType_Local VALUES ('11', '身份证'), ('13', '户口簿'), ('72', '驾驶证'), ('90', '军官证');

CREATE TABLE T_CardType_Foreign (F_ID TEXT PRIMARY KEY, F_NAME TEXT);
INSERT INTO T_CardType_Foreign VALUES ('14', '护照'), ('60', '边境通行证');

CREATE TABLE T_VisaType (F_ID TEXT PRIMARY KEY, F_NAME TEXT);
INSERT INTO T_VisaType VALUES ('F', '【F】访问签证'), ('L', '【L】旅游签证'), ('M', '【M】贸易签证'), ('Z', '【Z】职业签证');

CREATE TABLE T_Sex (F_ID TEXT PRIMARY KEY, F_NAME TEXT);
INSERT INTO T_Sex VALUES ('1', '男'), ('2', '女');

CREATE TABLE T_Nation (F_ID TEXT PRIMARY KEY, F_NAME TEXT);
INSERT INTO T_Nation VALUES ('01', '汉'), ('02', '蒙古'), ('03', '回'), ('04', '藏'), ('05', '维吾尔'), ('08', '壮'), ('11', '满');

CREATE TABLE T_Country (F_ID TEXT PRIMARY KEY, F_NAME TEXT);
INSERT INTO T_Country VALUES ('KOR', '韩国'), ('MNG', '蒙古'), ('RUS', '俄罗斯'), ('USA', '美国');

CREATE TABLE T_Port (F_ID TEXT PRIMARY KEY, F_NAME TEXT);
INSERT INTO T_Port VALUES ('F132021', '秦皇岛'), ('F152501', '二连浩特'), ('F150781', '满洲里');

CREATE TABLE T_StayReason (F_ID TEXT PRIMARY KEY, F_NAME TEXT);
INSERT INTO T_StayReason VALUES ('01', '公务'), ('02', '访问'), ('03', '商务'), ('04', '旅游'), ('05', '学习');

-- Plate prefixes: the region abbreviation of a plate.
CREATE TABLE T_Region (F_ID TEXT PRIMARY KEY, F_NAME TEXT);
INSERT INTO T_Region VALUES ('11', '京'), ('12', '津'), ('13', '冀'), ('15', '蒙'), ('21', '辽');

CREATE TABLE T_Letter (F_ID TEXT PRIMARY KEY, F_NAME TEXT);
INSERT INTO T_Letter VALUES ('01', 'A'), ('02', 'B'), ('03', 'C'), ('04', 'D'), ('05', 'E'), ('06', 'F'), ('07', 'G'), ('08', 'H');

CREATE TABLE T_Color (F_ID TEXT PRIMARY KEY, F_NAME TEXT);
INSERT INTO T_Color VALUES ('A', '白'), ('B', '灰'), ('C', '黄'), ('E', '红'), ('G', '绿'), ('H', '蓝'), ('J', '黑');

CREATE TABLE T_Part (F_ID TEXT PRIMARY KEY, F_NAME TEXT);
INSERT INTO T_Part VALUES ('01', '车身'), ('02', '车门'), ('03', '车灯'), ('04', '保险杠、防撞杆'), ('05', '挡风玻璃');

CREATE TABLE T_SuspectType (F_ID TEXT PRIMARY KEY, F_NAME TEXT);
INSERT INTO T_SuspectType VALUES ('1', '被盗抢嫌疑车辆'), ('2', '套牌嫌疑车辆'), ('6', '交通肇事逃逸嫌疑车辆');

CREATE TABLE T_Brand (F_ID TEXT, F_NAME TEXT);
INSERT INTO T_Brand VALUES ('0', '宝马X6'), ('1', '大众'), ('2', '丰田');

CREATE TABLE T_CarType (F_ID TEXT PRIMARY KEY, F_NAME TEXT);
INSERT INTO T_CarType VALUES ('H11', '重型普通货车'), ('K11', '大型普通客车'), ('K31', '小型普通客车'), ('K33', '轿车'), ('M21', '普通二轮摩托车');

CREATE TABLE T_Education (F_ID TEXT PRIMARY KEY, F_NAME TEXT);
INSERT INTO T_Education VALUES ('10', '研究生'), ('20', '大学本科'), ('30', '大学专科'), ('60', '高中'), ('70', '初中');

CREATE TABLE T_Marriage (F_ID TEXT PRIMARY KEY, F_NAME TEXT);
INSERT INTO T_Marriage VALUES ('10', '未婚'), ('20', '已婚'), ('40', '离婚');

CREATE TABLE T_BloodType (F_ID TEXT PRIMARY KEY, F_NAME TEXT);
INSERT INTO T_BloodType VALUES ('1', 'A型'), ('2', 'B型'), ('3', 'O型'), ('4', 'AB型');

CREATE TABLE T_Rank (F_ID TEXT PRIMARY KEY, F_NAME TEXT);
INSERT INTO T_Rank VALUES ('01', '中共党员'), ('03', '共青团员'), ('13', '群众');
