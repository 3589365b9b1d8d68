/*
 * Holds one page of income records: a total page count and a list of IncomeValue entries. Each
 * entry describes a single income event with its amount, time, type codes and the user and item it
 * refers to. Both levels are plain holders with accessors and no validation.
 */
package com.torlanex.android.maoyaozhibo.model;

import java.util.List;

public class IncomeModel {

    /**
     * Boxed Integer, so it stays null when unset instead of defaulting to 0; callers that unbox it
     * must check for null first.
     */
    private Integer totalPageCount;
    private List<IncomeValue> value;

    public Integer getTotalPageCount() {
        return totalPageCount;
    }

    public void setTotalPageCount(Integer totalPageCount) {
        this.totalPageCount = totalPageCount;
    }

    public List<IncomeValue> getValue() {
        return value;
    }

    public void setValue(List<IncomeValue> value) {
        this.value = value;
    }

    /**
     * Non-static inner class, so each IncomeValue keeps a hidden reference to an enclosing
     * IncomeModel and can only be built directly through an outer instance, as in outer.new
     * IncomeValue().
     */
    public class IncomeValue{

        /**
         * Kept as text, not a number, so no parsing or rounding happens in this class.
         */
        private String amount;
        private String avatar;
        private String happenTime;
        /**
         * incomeType and referenceType are boxed and may be null; their numeric codes are not
         * interpreted anywhere in this class.
         */
        private Integer incomeType;
        private String nickName;
        private String referenceName;
        private String referenceId;
        private Integer referenceType;

        @Override
        public String toString() {
            // Includes all eight fields; string fields are wrapped in quotes while the two Integer
            // codes are printed bare, and null values print as null.
            return "IncomeValue{" +
                    "amount='" + amount + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", happenTime='" + happenTime + '\'' +
                    ", incomeType=" + incomeType +
                    ", nickName='" + nickName + '\'' +
                    ", referenceName='" + referenceName + '\'' +
                    ", referenceId='" + referenceId + '\'' +
                    ", referenceType=" + referenceType +
                    '}';
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getHappenTime() {
            return happenTime;
        }

        public void setHappenTime(String happenTime) {
            this.happenTime = happenTime;
        }

        public Integer getIncomeType() {
            return incomeType;
        }

        public void setIncomeType(Integer incomeType) {
            this.incomeType = incomeType;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getReferenceName() {
            return referenceName;
        }

        public void setReferenceName(String referenceName) {
            this.referenceName = referenceName;
        }

        public String getReferenceId() {
            return referenceId;
        }

        public void setReferenceId(String referenceId) {
            this.referenceId = referenceId;
        }

        public Integer getReferenceType() {
            return referenceType;
        }

        public void setReferenceType(Integer referenceType) {
            this.referenceType = referenceType;
        }
    }
}
